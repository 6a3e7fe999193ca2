/*
 * Static lookup tables for content categories, plus a shared list of room entries. Each of eight
 * groups has a label array, a drawable array and two arrays of numeric code strings. Within every
 * group the four arrays have the same length, so one index reaches a label, its icon and both its
 * codes. The last entry of every group is 其他 (other), drawn with R.drawable.other.
 */
package com.solravio.shys.util;

import com.solravio.shys.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TempData {
	
	/**
	 * Public, static and mutable, so every reader in the process shares one list. ArrayList is not
	 * synchronized, so use from several threads needs outside locking.
	 */
	public static List<Map<String,String>> Items_room = new ArrayList<Map<String,String>>();	
	
	//体育
	public static String[] sport_type = new String[] {"比赛","教学","体操","舞蹈","武术","球类","田径","游泳","冬运","举重","其他"};
	/**
	 * Eleven icons in sport_type order; for example, index 4 pairs R.drawable.wushu with 武术.
	 */
	public static int[] sport_img = new int[]{R.drawable.match, R.drawable.teach_vedio, R.drawable.gym, R.drawable.dance,R.drawable.wushu, R.drawable.ball,R.drawable.run,R.drawable.swim, R.drawable.skate,R.drawable.weight_lifting,R.drawable.other};
	/**
	 * subType codes run without gaps from 7 here through 62 in the finance group. A new entry
	 * therefore needs a code that no other group already uses.
	 */
	public static String[] sport_subType = {"7","8","9","10","11","12","13","14","15","16","17"};
	/**
	 * subStyle codes run from 69 here without gaps through 124 in the finance group.
	 */
	public static String[] sport_subStyle = {"69","70","71","72","73","74","75","76","77","78","79"};
	
	//教育
	public static String[] teach_type = {"公开","名校","中考","高考","等级","小学","中学","大学","其他"};
	/**
	 * Nine icons, in teach_type order.
	 */
	public static int[] teach_img = new int[]{R.drawable.open_class, R.drawable.elite_class,R.drawable.senior_high,R.drawable.gaokao,R.drawable.language,R.drawable.primary_school,R.drawable.middle_school,R.drawable.college,R.drawable.other};
	/**
	 * Codes 18 to 26 and 80 to 88 continue right after the sport ranges.
	 */
	public static String[] teach_subType = {"18","19","20","21","22","23","24","25","26"};
	public static String[] teach_subStyle = {"80","81","82","83","84","85","86","87","88"};
	
	//综艺
	public static String[] variety_type = {"明星","晚会","热播","选秀","娱乐","访谈","时尚","生活","纪实","其他"};
	public static int[] variety_img = new int[]{R.drawable.star, R.drawable.evening, R.drawable.hot, R.drawable.talent_show,R.drawable.amusement, R.drawable.interview,R.drawable.fation,R.drawable.life, R.drawable.thetrue,R.drawable.other};
	/**
	 * Pairs with variety_type by position, with codes 27 to 36 and 89 to 98.
	 */
	public static String[] vatiety_subType = {"27","28","29","30","31","32","33","34","35","36"};
	public static String[] vatiety_subStyle = {"89","90","91","92","93","94","95","96","97","98"};
	
	//音乐
	public static String[] music_type = {"比赛","教学","古典","流行","名曲","乐器","专用","素材","其他"};
	public static int[] music_img = new int[]{R.drawable.music_match, R.drawable.teach, R.drawable.classical_music, R.drawable.popular,R.drawable.classics, R.drawable.instrument,R.drawable.exclusive,R.drawable.matter, R.drawable.other};
	/**
	 * Codes 37 to 45 and 99 to 107, one per music_type entry.
	 */
	public static String[] music_subType = {"37","38","39","40","41","42","43","44","45"};
	public static String[] music_subStyle = {"99","100","101","102","103","104","105","106","107"};
	
	//舞蹈
	public static String[] dance_type = {"比赛","教学","体育","古典","芭蕾","民族","现代","街舞","肚皮","其他"};
	public static int[] dance_img = new int[]{R.drawable.dance_match, R.drawable.dance_teach, R.drawable.dance, R.drawable.classical,R.drawable.ballet, R.drawable.classical_dance,R.drawable.moden,R.drawable.jazz, R.drawable.belly,R.drawable.other};
	/**
	 * Codes 46 to 55 and 108 to 117, one per dance_type entry.
	 */
	public static String[] dance_subType = {"46","47","48","49","50","51","52","53","54","55"};
	public static String[] dance_subStyle = {"108","109","110","111","112","113","114","115","116","117"};
	
	//金融
	public static String[] finance_type = {"银行","证券","保险","股票","基金","理财","其他"};
	public static int[] finance_img = new int[]{R.drawable.bank, R.drawable.bond, R.drawable.safe, R.drawable.share,R.drawable.fund, R.drawable.manage, R.drawable.other};
	/**
	 * Codes 56 to 62 and 118 to 124 close the gapless ranges.
	 */
	public static String[] finance_subType = {"56","57","58","59","60","61","62"};
	public static String[] finance_subStyle = {"118","119","120","121","122","123","124"};
	
	//电视剧
	public static String[] tv_type = {"央视","卫视","地方","国外","其他"};
	public static int[] tv_img = new int[]{R.drawable.cctv, R.drawable.satellite, R.drawable.local, R.drawable.abroad, R.drawable.other};
	/**
	 * Both code arrays here hold the same values, 127 to 131, unlike the groups above, where the
	 * two arrays differ.
	 */
	public static String[] tv_subType = {"127","128","129","130","131"};
	public static String[] tv_subStyle = {"127","128","129","130","131"};

	//电影
	public static String[] film_type = {"大陆","港台","欧美","日韩","其他"};
	public static int[] film_img = new int[]{R.drawable.continent, R.drawable.handt, R.drawable.eanda, R.drawable.jands, R.drawable.other};
	/**
	 * As with TV, both arrays hold the same values, 132 to 136.
	 */
	public static String[] film_subType = {"132","133","134","135","136"};
	public static String[] film_subStyle = {"132","133","134","135","136"};

}
