/*
 * Single decoder kind, which MediaAVCodec stores and prints in its error log.
 */
package net.jaldanix.MediaAVCodec;

public enum Enum_MediaAVCodec
{
	HW_H264_DECODER
}
