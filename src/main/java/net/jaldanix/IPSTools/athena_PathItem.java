/*
 * Entry for one path in a list. The name, path, type and size strings are fixed at construction.
 * It also holds a selected flag (starting false) and an int done value (starting 0), changed
 * through selected() and done().
 */
package net.jaldanix.IPSTools;

public class athena_PathItem {
	private String str_name;
	private String str_path;
	private String str_type;
	private String str_size;
	private boolean b_selected;
	private int n_done;
	
	public athena_PathItem(String _name, String _path, String _type, String _size){
		this.str_name = _name;
		this.str_path = _path;
		this.str_type = _type;
		this.str_size = _size;
		this.b_selected=false;
		this.n_done=0;
	}
	
	public String getname(){
		return str_name;
	}
	
	public String getsize(){
		return str_size;
	}
	
	public String getpath(){
		return str_path;
	}
	
	public String gettype(){
		return str_type;
	}
	
	public boolean getselected(){
		return this.b_selected;
	}
	
	public int getdone(){
		return n_done;
	}
		
	public void selected(boolean _selected){
		this.b_selected = _selected;		
	}
	
	public void done(int _done){
		this.n_done = _done;
	}
	
}
