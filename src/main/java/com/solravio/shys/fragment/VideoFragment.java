/*
 * Shows eight grids of video channel categories, each filled from paired image and name arrays in
 * TempData. A tapped cell opens ShowVideoActivity with the grid's category number and the cell
 * position. Filling is deferred: onCreateView and setUserVisibleHint both call lazyLoad, which
 * proceeds only when the view is inflated and the page is visible, and only once per created view.
 * The filling itself happens in addmap, started through AddAsynTask, while a header link opens
 * FindActivity instead.
 */
package com.solravio.shys.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solravio.shys.FindActivity;
import com.solravio.shys.R;
import com.solravio.shys.ShowVideoActivity;
import com.solravio.shys.util.TempData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State lives only in the fields below, and nothing is written to or read from savedInstanceState.
 */
public class VideoFragment extends Fragment {
    private TextView title;
    private LinearLayout find;
    private GridView grid_sport, grid_teach, grid_variety, grid_music, grid_dance, grid_finance, grid_tv, grid_film;
    /**
     * Shared by the grid listener and the search link; each click overwrites it just before
     * starting its activity.
     */
    private Intent intent;
    /**
     * Set in onCreateView once the grid fields are assigned, so lazyLoad cannot touch null grids
     * when visibility is reported before the view exists.
     */
    private boolean isPrepared;
    /**
     * Mirrors the latest user-visible hint; protected so subclasses can read it.
     */
    protected boolean isVisible;
    /**
     * True while the grids of the current view still need filling; cleared after the first load
     * and set again in each onCreateView, so a recreated view is filled anew.
     */
    private boolean addOne;

    /**
     * One listener serves all eight grids and tells them apart by the parent view id, mapping
     * sport through film to category numbers 0 to 7 in the order the grids are declared.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.grid_sport:
                    intent = new Intent(getActivity().getApplicationContext(),
                            ShowVideoActivity.class);
                    intent.putExtra("Type", 0);
                    // The position is the tapped cell index, which equals the index into the
                    // TempData arrays addmap used for that grid; for example, tapping the third
                    // sport cell sends Type 0 and Tilte 2.
                    intent.putExtra("Tilte", position);
                    startActivity(intent);
                    Log.i("Jump", "跳转" + id);
                    break;
                case R.id.grid_teach:
                    intent = new Intent(getActivity().getApplicationContext(),
                            ShowVideoActivity.class);
                    intent.putExtra("Type", 1);
                    intent.putExtra("Tilte", position);
                    startActivity(intent);
                    Log.i("Jump", "跳转" + id);
                    break;
                case R.id.grid_variety:
                    intent = new Intent(getActivity().getApplicationContext(),
                            ShowVideoActivity.class);
                    intent.putExtra("Type", 2);
                    intent.putExtra("Tilte", position);
                    startActivity(intent);
                    Log.i("Jump", "跳转" + id);
                    break;
                case R.id.grid_music:
                    intent = new Intent(getActivity().getApplicationContext(),
                            ShowVideoActivity.class);
                    intent.putExtra("Type", 3);
                    intent.putExtra("Tilte", position);
                    startActivity(intent);
                    Log.i("Jump", "跳转" + id);
                    break;
                case R.id.grid_dance:
                    intent = new Intent(getActivity().getApplicationContext(),
                            ShowVideoActivity.class);
                    intent.putExtra("Type", 4);
                    intent.putExtra("Tilte", position);
                    startActivity(intent);
                    Log.i("Jump", "跳转" + id);
                    break;
                case R.id.grid_finance:
                    intent = new Intent(getActivity().getApplicationContext(),
                            ShowVideoActivity.class);
                    intent.putExtra("Type", 5);
                    intent.putExtra("Tilte", position);
                    startActivity(intent);
                    Log.i("Jump", "跳转" + id);
                    break;
                case R.id.grid_tv:
                    intent = new Intent(getActivity().getApplicationContext(),
                            ShowVideoActivity.class);
                    intent.putExtra("Type", 6);
                    intent.putExtra("Tilte", position);
                    startActivity(intent);
                    Log.i("Jump", "跳转" + id);
                    break;
                case R.id.grid_film:
                    intent = new Intent(getActivity().getApplicationContext(),
                            ShowVideoActivity.class);
                    intent.putExtra("Type", 7);
                    intent.putExtra("Tilte", position);
                    startActivity(intent);
                    Log.i("Jump", "跳转" + id);
                    break;
            }
            // Runs after the switch for every click, so the slide animation is requested even when
            // the parent id matched no case and no activity was started.
            getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.out_righttoleft);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_pagevedio, container, false);

        grid_sport = (GridView) rootView.findViewById(R.id.grid_sport);
        grid_teach = (GridView) rootView.findViewById(R.id.grid_teach);
        grid_variety = (GridView) rootView.findViewById(R.id.grid_variety);
        grid_music = (GridView) rootView.findViewById(R.id.grid_music);
        grid_dance = (GridView) rootView.findViewById(R.id.grid_dance);
        grid_finance = (GridView) rootView.findViewById(R.id.grid_finance);
        grid_tv = (GridView) rootView.findViewById(R.id.grid_tv);
        grid_film = (GridView) rootView.findViewById(R.id.grid_film);
        title = (TextView) rootView.findViewById(R.id.title);
        find = (LinearLayout) rootView.findViewById(R.id.find);

        // All grids share one listener instance, so any new grid also needs its own case in that
        // switch, or its taps start nothing.
        grid_sport.setOnItemClickListener(listener);
        grid_teach.setOnItemClickListener(listener);
        grid_variety.setOnItemClickListener(listener);
        grid_music.setOnItemClickListener(listener);
        grid_dance.setOnItemClickListener(listener);
        grid_finance.setOnItemClickListener(listener);
        grid_tv.setOnItemClickListener(listener);
        grid_film.setOnItemClickListener(listener);
        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity().getApplicationContext(), FindActivity.class);
                // The extra is the string "2" under key "TYPE", unlike the int "Type" key sent to
                // ShowVideoActivity, so the receiver must read it as a string.
                intent.putExtra("TYPE", "2");
                startActivity(intent);
            }
        });
        // Both flags are set before lazyLoad, so a page already marked visible loads here; if it
        // is not visible yet, the load waits for setUserVisibleHint(true).
        isPrepared = true;
        addOne = true;
        lazyLoad();
        title.setText("视听");

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the value back through getUserVisibleHint, which the super call has just stored,
        // so it matches isVisibleToUser.
        if (getUserVisibleHint()) {
            isVisible = true;
            // This can run before onCreateView, in which case lazyLoad returns early because
            // isPrepared is still false.
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    /**
     * Empty hook for subclasses; nothing is released or paused when the page is hidden.
     */
    protected void onInvisible() {

    }

    /**
     * Builds one adapter per grid. For index i it makes a map with the category image under the
     * _img key and the name under the _type key, and SimpleAdapter binds those keys, in order, to
     * R.id.img and R.id.type in item_channel. Each img array must be at least as long as its type
     * array, because the loop runs over the type length and indexes both.
     */
    private void addmap() {
        List<Map<String, Object>> Items_sport = new ArrayList<>();
        if (Items_sport.size() == 0) {
            // A zero-length type array gives an empty list, so the grid is shown with no cells.
            for (int i = 0; i < TempData.sport_type.length; i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("sport_img", TempData.sport_img[i]);
                item.put("sport_type", TempData.sport_type[i]);
                Items_sport.add(item);
            }
            // The adapter is built with the application context, and setAdapter replaces any
            // adapter left by an earlier load of the same grid.
            SimpleAdapter simpleAdapter_sport = new SimpleAdapter(getActivity().getApplicationContext(),
                    Items_sport, R.layout.item_channel, new String[]{"sport_img", "sport_type"}, new int[]{
                    R.id.img, R.id.type});
            grid_sport.setAdapter(simpleAdapter_sport);
        }
        List<Map<String, Object>> Items_teach = new ArrayList<>();
        if (Items_teach.size() == 0) {
            for (int i = 0; i < TempData.teach_type.length; i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("teach_img", TempData.teach_img[i]);
                item.put("teach_type", TempData.teach_type[i]);
                Items_teach.add(item);
            }
            SimpleAdapter simpleAdapter_teach = new SimpleAdapter(getActivity().getApplicationContext(),
                    Items_teach, R.layout.item_channel, new String[]{"teach_img", "teach_type"}, new int[]{
                    R.id.img, R.id.type});
            grid_teach.setAdapter(simpleAdapter_teach);
        }
        List<Map<String, Object>> Items_variety = new ArrayList<>();
        if (Items_variety.size() == 0) {
            for (int i = 0; i < TempData.variety_type.length; i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("variety_img", TempData.variety_img[i]);
                item.put("variety_type", TempData.variety_type[i]);
                Items_variety.add(item);
            }
            SimpleAdapter simpleAdapter_variety = new SimpleAdapter(getActivity().getApplicationContext(),
                    Items_variety, R.layout.item_channel, new String[]{"variety_img", "variety_type"},
                    new int[]{R.id.img, R.id.type});
            grid_variety.setAdapter(simpleAdapter_variety);
        }
        List<Map<String, Object>> Items_music = new ArrayList<>();
        if (Items_music.size() == 0) {
            for (int i = 0; i < TempData.music_type.length; i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("music_img", TempData.music_img[i]);
                item.put("music_type", TempData.music_type[i]);
                Items_music.add(item);
            }
            SimpleAdapter simpleAdapter_music = new SimpleAdapter(getActivity().getApplicationContext(),
                    Items_music, R.layout.item_channel, new String[]{"music_img", "music_type"}, new int[]{
                    R.id.img, R.id.type});
            grid_music.setAdapter(simpleAdapter_music);
        }
        List<Map<String, Object>> Items_dance = new ArrayList<>();
        if (Items_dance.size() == 0) {
            for (int i = 0; i < TempData.dance_type.length; i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("dance_img", TempData.dance_img[i]);
                item.put("dance_type", TempData.dance_type[i]);
                Items_dance.add(item);
            }
            SimpleAdapter simpleAdapter_dance = new SimpleAdapter(getActivity().getApplicationContext(),
                    Items_dance, R.layout.item_channel, new String[]{"dance_img", "dance_type"}, new int[]{
                    R.id.img, R.id.type});
            grid_dance.setAdapter(simpleAdapter_dance);
        }
        List<Map<String, Object>> Items_finance = new ArrayList<>();
        if (Items_finance.size() == 0) {
            for (int i = 0; i < TempData.finance_type.length; i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("finance_img", TempData.finance_img[i]);
                item.put("finance_type", TempData.finance_type[i]);
                Items_finance.add(item);
            }
            SimpleAdapter simpleAdapter_finance = new SimpleAdapter(getActivity().getApplicationContext(),
                    Items_finance, R.layout.item_channel, new String[]{"finance_img", "finance_type"},
                    new int[]{R.id.img, R.id.type});
            grid_finance.setAdapter(simpleAdapter_finance);
        }
        List<Map<String, Object>> Items_tv = new ArrayList<>();
        if (Items_tv.size() == 0) {
            for (int i = 0; i < TempData.tv_type.length; i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("tv_img", TempData.tv_img[i]);
                item.put("tv_type", TempData.tv_type[i]);
                Items_tv.add(item);
            }
            SimpleAdapter simpleAdapter_tv = new SimpleAdapter(getActivity().getApplicationContext(),
                    Items_tv, R.layout.item_channel, new String[]{"tv_img", "tv_type"}, new int[]{
                    R.id.img, R.id.type});
            grid_tv.setAdapter(simpleAdapter_tv);
        }
        List<Map<String, Object>> Items_film = new ArrayList<>();
        // Same pattern as the other categories; the film grid's positions line up with
        // TempData.film_type, and taps on it send Type 7.
        if (Items_film.size() == 0) {
            for (int i = 0; i < TempData.film_type.length; i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("film_img", TempData.film_img[i]);
                item.put("film_type", TempData.film_type[i]);
                Items_film.add(item);
            }
            SimpleAdapter simpleAdapter_film = new SimpleAdapter(getActivity().getApplicationContext(),
                    Items_film, R.layout.item_channel, new String[]{"film_img", "film_type"}, new int[]{
                    R.id.img, R.id.type});
            grid_film.setAdapter(simpleAdapter_film);
        }
    }

    // Fills the grids once, when the view exists and the page is visible
    protected void lazyLoad() {
        // Whichever caller comes last passes this check. If the hint arrives first, the call from
        // onCreateView runs the load; if the view comes first, the call from onVisible does.
        // addOne then stops later visibility changes from refilling the grids.
        if (!isPrepared || !isVisible || !addOne) {
            return;
        }
        AddAsynTask addAsynTask = new AddAsynTask();
        addAsynTask.execute();
        // Cleared right after execute, so a second visible hint arriving before the task finishes
        // cannot start another task.
        addOne = false;
    }

    /**
     * Carries no input, progress or result; all of its work is in onPreExecute.
     */
    private class AddAsynTask extends AsyncTask<Object, Integer, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            // No work is done off the main thread; returning null simply ends the task.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // AsyncTask calls onPreExecute on the UI thread before the background step, so addmap
            // can set adapters on the grid views directly.
            addmap();
        }
    }
}
