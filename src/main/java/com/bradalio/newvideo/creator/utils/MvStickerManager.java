/*
 * Builds and holds the list of sticker groups shown to the user. The constructor loads the
 * "emoji", "Fatmoji" and "heart" folders under "stickers/" in the app assets. In each folder,
 * "icon.png" becomes the group icon and every other entry becomes a sticker resource. Each group's
 * order comes from the "xlbsticker" preferences, defaulting to 1. The list is then sorted by
 * order, but only on API 24 or higher; older versions keep load order. Groups built from a
 * directory with initGroupSDItem are not added by that method; callers add them with addGroupItem.
 * exsits and getIndexByPath match a path's last name component against group names.
 */
package com.bradalio.newvideo.creator.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bradalio.newvideo.creator.element.MvStickerGroup;
import com.bradalio.newvideo.creator.element.MvStickerRes;
import com.bradalio.newvideo.creator.utils.base.MvBaseRes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**本地保存原始贴图配置管理类***/
public class MvStickerManager {
	private List<MvStickerGroup> list_groups = new ArrayList<>();

	public MvStickerManager(Context context) {
		super();
		initLocalStickerGroup(context);
		listCollections();
	}

	/**
	 * 按照order 由小到大排序
	 */
	private void listCollections() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Collections.sort(list_groups, Comparator.comparingInt(MvStickerGroup::getOrder));
		}

	}

	/** 初始化本地asset文件夹下贴图组 ***/
	 private void initLocalStickerGroup(Context context) {
		 // One try covers all three groups, so an exception for one group skips it and every group
		 // after it.
		 try
		 {
		 list_groups.add(initGroup1Item("emoji", context));
		 list_groups.add(initGroup1Item("Fatmoji", context));
		 list_groups.add(initGroup1Item("heart", context));
		 }catch(Exception e)
		 {
			 e.printStackTrace();
		 }
	 }

	 private MvStickerGroup initGroup1Item(String group_name, Context context) {
		 MvStickerGroup group = new MvStickerGroup(context);
		 group.setGroup_name(group_name);
		 group.setStickerGroupType(MvStickerGroup.StickerGroupType.ASSERT);
		 String value = MvPreferencesUtil.get(context, "xlbsticker", "sticker_group" + group_name);
		 if (value != null) {
			 // A stored value that is not a number throws NumberFormatException here; it is caught
			 // in initLocalStickerGroup.
			 group.setOrder(Integer.parseInt(value));
		 } else {
			 group.setOrder(1);
		 }

		 try {
			 // Asset entries are taken as listed, without the directory check used for the
			 // directory-based groups.
			 String[] aa = context.getAssets().list("stickers/" + group_name);
			 if (aa != null) {
				 for (String string : aa) {
					 String stickerFilePath = "stickers/" + group_name + "/" + string;
					 if (string.equals("icon.png")) {
						 group.setIconFileName(stickerFilePath);
						 group.setIconType(MvBaseRes.LocationType.ASSERT);
					 } else {
						 group.addStickers(initStickersItem(string, stickerFilePath, group_name, false));
					 }
				 }
			 }
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
		 return group;
	 }

	 /**
	  * 根据本地SD卡文件的目录  初始化此组贴图数据
	  *
	  * @param group_name 贴图名字
	  * @param sdgroup_path 此组文件在SD的路径
	  * @param context    上下文
	  */
	 public MvStickerGroup initGroupSDItem(String group_name, String sdgroup_path, Context context) {
		 MvStickerGroup group = new MvStickerGroup(context);
		 group.setGroup_name(group_name);
		 group.setStickerGroupType(MvStickerGroup.StickerGroupType.ONLINE);
		 try {
			 // File.list returns null for a missing path or a non-directory, which yields a group
			 // with no icon and no stickers.
			 String[] aa = new File(sdgroup_path).list();
			 if (aa != null) {
				 for (String string : aa) {
					 String aabb = sdgroup_path + File.separator + string;
					 boolean isdir = new File(aabb).isDirectory();
					 // Subdirectories are skipped, so only files directly inside the group folder
					 // are used.
					 if (!isdir) {
						 if (string.equals("icon.png")) {
							 group.setIconFileName(aabb);
							 group.setIconType(MvBaseRes.LocationType.ONLINE);
						 } else {
							 group.addStickers(initStickersItem(string, aabb, group_name, true));
						 }
					 }
				 }
			 }

		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 return group;
	 }

	 private MvStickerRes initStickersItem(String imagename, String imageFilePath, String group_name, boolean isOnline) {
		 MvStickerRes res = new MvStickerRes();
		 res.setName(imagename);
		 res.setImageFileName(imageFilePath);
		 res.setImageType(isOnline ? MvBaseRes.LocationType.ONLINE : MvBaseRes.LocationType.ASSERT);
		 res.setGroup_name(group_name);
		 return res;
	 }

	 public List<MvStickerGroup> getList_groups() {
		 return list_groups;
	 }

	 public void addGroupItem(MvStickerGroup stickerGroup) {
		 if (stickerGroup != null && list_groups != null) {
			 list_groups.add(stickerGroup);
		 }
	 }

	 public void setList_groups(List<MvStickerGroup> list_groups) {
		 this.list_groups = list_groups;
	 }

	 /**根据名字删除一组贴图
	  *
	  * @param name 组名
	  */
	 public void removeItem(String name) {
		 if (TextUtils.isEmpty(name))
			 return;
		 for (int i = 0; i < list_groups.size(); i++) {
			 MvStickerGroup stickerGroup = list_groups.get(i);
			 if (stickerGroup != null && name.equals(stickerGroup.getGroup_name())) {
				 list_groups.remove(stickerGroup);
				 break;
			 }
		 }
	 }

	 /**
	  * 根据path判断此素材是否已存在
	  *
	  * @param path 效果路径
	  */
	 public boolean exsits(String path) {
		 if (list_groups == null || TextUtils.isEmpty(path)) {
			 return false;
		 }

		 File localptah = new File(path);
		 if (localptah.exists()) {
			 String name = localptah.getName();
			 for (final MvStickerGroup item : list_groups) {
				 if (item != null && name.equals(item.getGroup_name())) {
					 return true;
				 }
			 }
		 }
		 return false;
	 }

	 /**
	  * 根据path判断此素材的index
	  *
	  * @param path 效果路径
	  */
	 public int getIndexByPath(String path) {
		 if (list_groups == null || TextUtils.isEmpty(path)) {
			 return 0;
		 }

		 File localptah = new File(path);
		 if (localptah.exists()) {
			 String name = localptah.getName();
			 for (int index = 0; index < list_groups.size(); index++) {
				 MvStickerGroup item = list_groups.get(index);
				 if (item != null && name.equals(item.getGroup_name())) {
					 return index;
				 }
			 }
		 }
		 return 0;
	 }

}
