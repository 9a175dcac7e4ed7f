/*
 * Sticker image resource holding its own id, group name, bitmap icon and name. getName and setName
 * read and write a private field here instead of the inherited value. Each instance also carries
 * its own nine-element translate, scale and rotate arrays.
 */
package com.bradalio.newvideo.creator.element;

import android.graphics.Bitmap;

import com.bradalio.newvideo.creator.utils.base.MvImageRes;

public class MvStickerRes extends MvImageRes{
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getGroup_name() {
		return group_name;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public Bitmap getIcon() {
		return icon;
	}
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	private int ID;
	private String group_name;

private Bitmap icon ;

	private int iconid ;
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}
	private String name ;

	public float[] trans = new float[9];
	public float[] scale = new float[9];
	public float[] rotate = new float[9];
}
