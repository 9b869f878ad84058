/*
 * Obtains OAuth 2 credentials for YouTube scopes through the Google API client library, reading
 * client secrets from the classpath resource /assets/x.json and keeping tokens in a file data
 * store under the app's files directory from Common.m_pSDK. The interactive path is split in two.
 * OAUTH_CODE_00 builds the shared static flow and either loads a stored credential into
 * Common.m_pSDK.CREDENTIAL or publishes an authorization URL in GOOGLE_OAUTH2_URL. Once
 * GOOGLE_OAUTH2_CODE holds the user's code, OAUTH_CODE_01 exchanges it through that same flow.
 * authorize and AUTHO_TEST instead build a private flow on each call from the scopes and store
 * name they are given.
 */
package net.jaldanix.SDK;

import android.util.Log;

import com.google.api.client.auth.oauth2.AuthorizationCodeRequestUrl;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.Lists;
import com.google.api.client.util.store.DataStore;
import com.google.api.client.util.store.FileDataStoreFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

public class YouTube_Auth 
{
    /** Global instance of the {@link FileDataStoreFactory}. */
    private static FileDataStoreFactory m_FileDataStoreFactory;

    /** OAuth 2 scope. */
    private static List<String> SCOPs;
    /**
     * Data store ID; the file data store factory keeps this store as a file of this name in the
     * files directory.
     */
    private static final String OAUTH2_CREDENTIAL = "YouTube_Live_Credential";
    private static final String CREDENTIALS_DIRECTORY = ".oauth-credentials";
    /**
     * Set only by OAUTH_CODE_00. OAUTH_CODE_01 dereferences it, so calling OAUTH_CODE_01 first
     * throws a NullPointerException, which its IOException handler does not catch.
     */
    private static GoogleAuthorizationCodeFlow m_GoogleAuthorizationCodeFlow;
    private static GoogleClientSecrets m_GoogleClientSecrets;
    
    public static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
    public static final JsonFactory JSON_FACTORY = new JacksonFactory();
    
    /**
     * Fills the static scope list, which every new instance and every OAUTH_CODE_00 call replace
     * in turn, so the last call decides its contents.
     */
    public YouTube_Auth()
    {
   	 	SCOPs = Lists.newArrayList();
   	 	SCOPs.add("https://www.googleapis.com/auth/youtube");
   	 	SCOPs.add("https://www.googleapis.com/auth/youtubepartner");
   	 	SCOPs.add("https://www.googleapis.com/auth/youtube.readonly");
    }
   
   protected static boolean OAUTH_CODE_00()
   {
	  boolean success = false;
	  // Rebuilt on each call so the flow below has its scopes even if the constructor never ran.
	  SCOPs = Lists.newArrayList();
	  SCOPs.add("https://www.googleapis.com/auth/youtube");
	  SCOPs.add("https://www.googleapis.com/auth/youtubepartner");
	  SCOPs.add("https://www.googleapis.com/auth/youtube.readonly");
	  try
      {   
	  	  Reader clientSecretReader = new InputStreamReader(YouTube_Auth.class.getResourceAsStream("/assets/x.json"));
	  	  String dirPath = Common.m_pSDK.getFilesDir().toString();	  	  
	  	  m_GoogleClientSecrets = GoogleClientSecrets.load(JSON_FACTORY, clientSecretReader);
	  	  // As in authorize, this check only logs; the flow is still built with whatever values
	  	  // were loaded.
	  	  if (m_GoogleClientSecrets.getDetails().getClientId().startsWith("Enter") || 
	          m_GoogleClientSecrets.getDetails().getClientSecret().startsWith("Enter "))
	  	  {
	  		  Log.e("", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	  	  }	      
	      
	      // set up file credential store
	      m_FileDataStoreFactory = new FileDataStoreFactory(new File(dirPath));
	      // set up authorization code flow
	      DataStore<StoredCredential> datastore = m_FileDataStoreFactory.getDataStore(OAUTH2_CREDENTIAL);
	      m_GoogleAuthorizationCodeFlow = new GoogleAuthorizationCodeFlow.Builder(HTTP_TRANSPORT, JSON_FACTORY, m_GoogleClientSecrets, SCOPs).setCredentialDataStore(datastore).build();
	      
	      // Any entry in the store counts as signed in. success becomes true even if nothing is
	      // stored under the key "user", and in that case loadCredential yields null.
	      if(!datastore.isEmpty())
	      {
	    	  Log.e("", "" + datastore.size());
	    	  Common.m_pSDK.CREDENTIAL = m_GoogleAuthorizationCodeFlow.loadCredential("user");	    	  
	    	  success = true;			  
	      }
	      else
	      {	 
	    	 // The out-of-band redirect makes the consent page show the code for the user to copy;
	    	 // the token request in OAUTH_CODE_01 must send the same URI.
	    	 String REDIRECT_URI = "urn:ietf:wg:oauth:2.0:oob";    	     
	    	 AuthorizationCodeRequestUrl URL = m_GoogleAuthorizationCodeFlow.newAuthorizationUrl().setRedirectUri(REDIRECT_URI);	    	 
	    	 String sURL = URL.build();		    	 
	    	 Log.e("", sURL);
	    	 Common.m_pSDK.GOOGLE_OAUTH2_URL = sURL;
      	 }
      } 
      catch (IOException e) 
      {
      	e.printStackTrace();
      } 
        // False both when a consent URL was published and when reading the secrets or the store
        // failed.
        return success;
   }
   
   /**
    * Exchanges Common.m_pSDK.GOOGLE_OAUTH2_CODE for tokens and saves them under "user" in the
    * store opened by OAUTH_CODE_00, so the next OAUTH_CODE_00 call takes its load branch. It
    * returns null if the exchange fails and does not set Common.m_pSDK.CREDENTIAL itself.
    */
   protected static Credential OAUTH_CODE_01()
   {
	   
	  Credential THE_CREDENTIAL = null;
   	  try  
      {   
   		  String REDIRECT_URI = "urn:ietf:wg:oauth:2.0:oob";    	     
   		  TokenResponse reponseToken = m_GoogleAuthorizationCodeFlow.newTokenRequest(Common.m_pSDK.GOOGLE_OAUTH2_CODE).setRedirectUri(REDIRECT_URI).execute();
   		  THE_CREDENTIAL = m_GoogleAuthorizationCodeFlow.createAndStoreCredential(reponseToken, "user");
      }
   	  catch (IOException e) 
      {
   		  e.printStackTrace();
      }
   	  
   	  return THE_CREDENTIAL;
   }

   /**
    * Concatenates all lines with their line breaks dropped, so a two-line stream "a" and "b"
    * yields "ab". On a read error it returns whatever was read before the error, and the reader is
    * closed either way.
    */
   private static String getStringFromInputStream(InputStream is) 
   { 
	   BufferedReader br = null; 
	   StringBuilder sb = new StringBuilder(); 
	   String line; 
	   try { 
			   br = new BufferedReader(new InputStreamReader(is)); 
			      while ((line = br.readLine()) != null) { 
			          sb.append(line); 
			      }
	   } 
	   catch (IOException e) 
	   { 
	       e.printStackTrace(); 
	   } 
	   finally 
	   { 
		   if (br != null) { 
	           try { 
	               br.close(); 
	           } catch (IOException e) { 
	               e.printStackTrace(); 
	           } 
	       } 
	   } 
	   return sb.toString(); 
   }
   
   /**
    * Runs the whole flow in one call with the caller's scopes and data store name. A non-empty
    * store yields the credential under "user". Otherwise it logs the consent URL, immediately
    * exchanges the code string passed to newTokenRequest and stores the result. Unlike
    * OAUTH_CODE_00, it uses no shared static flow and lets IOException reach the caller.
    */
   public static Credential authorize(List<String> scopes, String credentialDatastore) throws IOException 
   {
	      Reader clientSecretReader = new InputStreamReader(YouTube_Auth.class.getResourceAsStream("/assets/x.json"));
	  	  String dirPath = Common.m_pSDK.getFilesDir().toString();
	  	  
	  	  String JSON_TEXT = getStringFromInputStream(YouTube_Auth.class.getResourceAsStream("/assets/x.json"));
	  	  String[] PARTS = JSON_TEXT.split("asset");
	      // Load client secrets.
	      GoogleClientSecrets clientSecrets = GoogleClientSecrets.load(JSON_FACTORY, clientSecretReader);

	      // Checks that the defaults have been replaced (Default = "Enter X here").
	      if (clientSecrets.getDetails().getClientId().startsWith("Enter")|| clientSecrets.getDetails().getClientSecret().startsWith("Enter "))
	      {
	          Log.e("", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");	         
	      }

	      // Set up file credential store.
	      FileDataStoreFactory fileDataStoreFactory = new FileDataStoreFactory(new File(dirPath));
	      DataStore<StoredCredential> datastore = fileDataStoreFactory.getDataStore(credentialDatastore);

	      // Set up authorization code flow.
	      GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(HTTP_TRANSPORT, JSON_FACTORY, clientSecrets, scopes).setCredentialDataStore(datastore).build();

	      // Authorize.
	      Credential credential;
	      if(!datastore.isEmpty())
	      {
	    	  Log.e("", "");
	    	  Log.e("", "" + datastore.size());
	    	  credential = flow.loadCredential("user");	    	  
	      }
	      else
	      {	     
	    	 String REDIRECT_URI = "urn:ietf:wg:oauth:2.0:oob";
	    	 AuthorizationCodeRequestUrl URL = flow.newAuthorizationUrl().setRedirectUri(REDIRECT_URI);	    	 
	    	 String sURL = URL.build();
	    	 Log.e("", sURL );
		  	  	    				    	 
	    	 // The exchange must carry the same redirect URI that was used to build the
	    	 // authorization URL.
	    	 TokenResponse responseToken = flow.newTokenRequest("YOUR_AUTHORIZATION_CODE").setRedirectUri(REDIRECT_URI).execute();
	    	 credential = flow.createAndStoreCredential(responseToken, "user");
      	 }
	      
	      return credential;
   }
   /**
    * Repeats every step of authorize unchanged, with the same inputs, result and exceptions.
    */
   public static Credential AUTHO_TEST(List<String> scopes, String credentialDatastore) throws IOException 
   {
	      Reader clientSecretReader = new InputStreamReader(YouTube_Auth.class.getResourceAsStream("/assets/x.json"));
	  	  
	  	  String dirPath = Common.m_pSDK.getFilesDir().toString();
	  	  
	  	  String JSON_TEXT = getStringFromInputStream(YouTube_Auth.class.getResourceAsStream("/assets/x.json"));
	  	  String[] PARTS = JSON_TEXT.split("asset");
	  	  
	      // Load client secrets.
	      GoogleClientSecrets clientSecrets = GoogleClientSecrets.load(JSON_FACTORY, clientSecretReader);

	      // Checks that the defaults have been replaced (Default = "Enter X here").
	      if (clientSecrets.getDetails().getClientId().startsWith("Enter")|| clientSecrets.getDetails().getClientSecret().startsWith("Enter "))
	      {
	          Log.e("", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");	         
	      }

	      // Set up file credential store.
	      FileDataStoreFactory fileDataStoreFactory = new FileDataStoreFactory(new File(dirPath));
	      DataStore<StoredCredential> datastore = fileDataStoreFactory.getDataStore(credentialDatastore);

	      // Set up authorization code flow.
	      GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(HTTP_TRANSPORT, JSON_FACTORY, clientSecrets, scopes).setCredentialDataStore(datastore).build();

	      // Authorize.
	      Credential credential;
	      if(!datastore.isEmpty())
	      {
	    	  Log.e("", "");
	    	  Log.e("", "" + datastore.size());
	    	  credential = flow.loadCredential("user");	    	  
	      }
	      else
	      {	     
	    	 String REDIRECT_URI = "urn:ietf:wg:oauth:2.0:oob";
	    	 AuthorizationCodeRequestUrl URL = flow.newAuthorizationUrl().setRedirectUri(REDIRECT_URI);	    	 
	    	 String sURL = URL.build();
	    	 Log.e("", sURL );
		  	  	    				    	 
	    	 TokenResponse responseToken = flow.newTokenRequest("YOUR_AUTHORIZATION_CODE").setRedirectUri(REDIRECT_URI).execute();
	    	 credential = flow.createAndStoreCredential(responseToken, "user");
      	 }
	      
	      return credential;
   }

}
