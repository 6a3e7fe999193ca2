/*
 * Shows a page of six video category grids. Each category is a pair of parallel arrays: labels and
 * drawable ids that match by index. onCreateView inflates the layout and finds the grids and
 * header views. It then calls addmap, which turns each array pair into a list of maps and binds
 * that list to its grid through a SimpleAdapter using the shared item_channel row layout.
 */
package com.solravio.shys.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solravio.shys.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state beyond the views found in onCreateView and the fixed category tables below.
 */
public class PageVideoFragment extends Fragment {
	
	/**
	 * Each grid gets exactly one adapter, built once per view creation in addmap.
	 */
	private GridView grid_sport,grid_teach,grid_variety,grid_music,grid_dance,grid_finance;
	private ImageView person_back;
	private TextView title;
	//体育
	private String sport_type[] = new String[]{"比赛","教学","体操","舞蹈","武术","球类","田径","游泳","冰上运动","举重","其他"};
	/**
	 * Each image must sit at the same index as its label in sport_type. Both arrays have 11
	 * entries here, and addmap loops over the label array's length.
	 */
	private int sport_img[] = new int[]{R.drawable.match,R.drawable.teach,R.drawable.gym,R.drawable.dance,
										R.drawable.wushu,R.drawable.ball,R.drawable.run,R.drawable.swim,R.drawable.skate,
										R.drawable.weight_lifting,R.drawable.other};
	//教学
	private String teach_type[] = new String[]{"公开课堂","名校课堂","中考辅导","高考辅导","考级辅导","小学","中学","大学","其他",};
	/**
	 * teach_type ends with a trailing comma, which Java ignores, so it still has 9 labels to match
	 * these 9 images.
	 */
	private int teach_img[] = new int[]{R.drawable.open_class,R.drawable.elite_class,R.drawable.senior_high,R.drawable.gaokao,
										R.drawable.language,R.drawable.primary_school,R.drawable.middle_school,R.drawable.college,
										R.drawable.other};
	//综艺
	private String variety_type[] = new String[]{"明星","晚会","热播","选秀","娱乐","访谈","时尚","生活","纪实","其他"};
	/**
	 * The 10 variety images pair one to one with the 10 variety labels.
	 */
	private int variety_img[] = new int[]{R.drawable.star,R.drawable.evening,R.drawable.hot,R.drawable.talent_show,R.drawable.amusement,
										R.drawable.interview,R.drawable.fation,R.drawable.life,R.drawable.thetrue,R.drawable.other};

	//音乐
	private String music_type[] = new String[]{"比赛","教学","古典","流行","名曲","乐器","专门音乐","素材","其他"};
	/**
	 * These are 9 images for the 9 music labels.
	 */
	private int music_img[] = new int[]{R.drawable.match,R.drawable.teach_vedio,R.drawable.classical_music,
											R.drawable.popular,R.drawable.classics,R.drawable.instrument,
											R.drawable.exclusive,R.drawable.matter,R.drawable.other};
	//舞蹈
	private String dance_type[] = new String[]{"比赛","教学","体育舞蹈","古典","芭蕾","民族","现代","街舞","肚皮","其他"};
	/**
	 * These are 10 images for the 10 dance labels.
	 */
	private int dance_img[] = new int[]{R.drawable.match,R.drawable.teach_vedio,R.drawable.sport_dance,R.drawable.classical,
										R.drawable.ballet,R.drawable.classical_dance,R.drawable.moden,R.drawable.jazz,
										R.drawable.belly,R.drawable.other};
	//财经
	private String finance_type[] = new String[]{"银行","证券","保险","股票","基金","理财","其他"};
	/**
	 * These are 7 images for the 7 finance labels.
	 */
	private int finance_img[] = new int[]{R.drawable.bank,R.drawable.bond,R.drawable.safe,R.drawable.share,
										  R.drawable.fund,R.drawable.manage,R.drawable.other};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false for attachToRoot leaves it to the fragment machinery to add the returned
		// view to the container.
		View rootView = inflater.inflate(R.layout.fragment_pagevedio, container, false);
		grid_sport = (GridView) rootView.findViewById(R.id.grid_sport);
		grid_teach = (GridView) rootView.findViewById(R.id.grid_teach);
		grid_variety = (GridView) rootView.findViewById(R.id.grid_variety);
		grid_music = (GridView) rootView.findViewById(R.id.grid_music);
		grid_dance = (GridView) rootView.findViewById(R.id.grid_dance);
		grid_finance = (GridView) rootView.findViewById(R.id.grid_finance);
		title = (TextView) rootView.findViewById(R.id.title);
		person_back = (ImageView) rootView.findViewById(R.id.person_back);
		
		// The header text is set in code, and the back image is hidden on this page.
		title.setText("云间");
		person_back.setVisibility(View.GONE);
		
		// Must run after the findViewById calls above, because addmap calls setAdapter on the grid
		// fields and would otherwise dereference null.
		addmap();
		
		return rootView;
	}

	/**
	 * Builds and attaches the six adapters in the same pattern. Each map uses section-specific
	 * keys, and those keys only need to match the from array passed to that section's
	 * SimpleAdapter.
	 */
	private void addmap() {
		List<Map<String,Object>> Items = new ArrayList<Map<String,Object>>();
		// The loop bound comes from the label array. An image array shorter than its label array
		// would throw ArrayIndexOutOfBoundsException, and extra images would simply be ignored.
		for(int i=0;i<sport_type.length;i++){
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("sport_img", sport_img[i]);
			item.put("sport_type", sport_type[i]);
			Items.add(item);
		}
		// SimpleAdapter copies each map's "sport_img" value into R.id.img and its "sport_type"
		// value into R.id.type in each row. An Integer bound to an ImageView is used as a drawable
		// resource id, and a String bound to a TextView becomes its text.
		SimpleAdapter simpleAdapter_sport = new SimpleAdapter(getActivity().getApplicationContext(), 
					Items, R.layout.item_channel, 
					new String[]{"sport_img","sport_type"},
					new int[]{R.id.img,R.id.type});
		grid_sport.setAdapter(simpleAdapter_sport);
		
		// A fresh list is created rather than clearing the old one, because the sport adapter
		// keeps a reference to its list and clearing it would empty that grid.
		Items = new ArrayList<Map<String,Object>>();
		for(int i=0;i<teach_type.length;i++){
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("teach_img", teach_img[i]);
			item.put("teach_type", teach_type[i]);
			Items.add(item);
		}
		SimpleAdapter simpleAdapter_teach = new SimpleAdapter(getActivity().getApplicationContext(), 
				Items, R.layout.item_channel, 
				new String[]{"teach_img","teach_type"},
				new int[]{R.id.img,R.id.type});
		grid_teach.setAdapter(simpleAdapter_teach);
		
		Items = new ArrayList<Map<String,Object>>();
		for(int i=0;i<variety_type.length;i++){
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("variety_img", variety_img[i]);
			item.put("variety_type", variety_type[i]);
			Items.add(item);
		}
		SimpleAdapter simpleAdapter_variety= new SimpleAdapter(getActivity().getApplicationContext(), 
				Items, R.layout.item_channel, 
				new String[]{"variety_img","variety_type"},
				new int[]{R.id.img,R.id.type});
		grid_variety.setAdapter(simpleAdapter_variety);
		
		Items = new ArrayList<Map<String,Object>>();
		for(int i=0;i<music_type.length;i++){
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("music_img", music_img[i]);
			item.put("music_type", music_type[i]);
			Items.add(item);
		}
		SimpleAdapter simpleAdapter_music= new SimpleAdapter(getActivity().getApplicationContext(), 
				Items, R.layout.item_channel, 
				new String[]{"music_img","music_type"},
				new int[]{R.id.img,R.id.type});
		grid_music.setAdapter(simpleAdapter_music);
		
		Items = new ArrayList<Map<String,Object>>();
		for(int i=0;i<dance_type.length;i++){
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("dance_img", dance_img[i]);
			item.put("dance_type", dance_type[i]);
			Items.add(item);
		}
		SimpleAdapter simpleAdapter_dance= new SimpleAdapter(getActivity().getApplicationContext(), 
				Items, R.layout.item_channel, 
				new String[]{"dance_img","dance_type"},
				new int[]{R.id.img,R.id.type});
		grid_dance.setAdapter(simpleAdapter_dance);
		
		Items = new ArrayList<Map<String,Object>>();
		for(int i=0;i<finance_type.length;i++){
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("finance_img", finance_img[i]);
			item.put("finance_type", finance_type[i]);
			Items.add(item);
		}
		SimpleAdapter simpleAdapter_finance= new SimpleAdapter(getActivity().getApplicationContext(), 
				Items, R.layout.item_channel, 
				new String[]{"finance_img","finance_type"},
				new int[]{R.id.img,R.id.type});
		// The finance grid is the last of the six, and nothing further is bound after it.
		grid_finance.setAdapter(simpleAdapter_finance);
	}
}
