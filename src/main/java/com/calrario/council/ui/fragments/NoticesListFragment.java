/*
 * Shows notices as a scrolling list fed by MainActivity: setNotices replaces the contents and
 * resets the paging guard, and addNotices appends a further page. The adapter reads straight from
 * mNotices, so each change is followed by notifyDataSetChanged. Rows show distances from
 * LocationUtil's static cached point. Binding the last row of a list whose size is a whole number
 * of pages asks MainActivity to load more. Tapping a row passes that Notice to the details screen
 * as a Serializable extra.
 */
package com.calrario.council.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrario.council.R;
import com.calrario.council.model.Notice;
import com.calrario.council.ui.activities.MainActivity;
import com.calrario.council.ui.activities.NoticesDescriptionActivity;
import com.calrario.council.utils.LocationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The list tab: title, dates and distance of each notice. A tap opens its details, and reaching
 * the end of a full page asks MainActivity for the next one.
 */
public class NoticesListFragment extends Fragment {
    /**
     * Owned by this fragment; the adapter and the click handler both index into it by position, so
     * it changes only together with a notify call.
     */
    private final List<Notice> mNotices = new ArrayList<>();
    private final NoticesAdapter mAdapter = new NoticesAdapter();
    /**
     * The list size at which the next page was last asked for, so each end is asked for once.
     */
    private int mRequestedSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.notices_list_layout, container, false);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NoticesDescriptionActivity.class);
                // The position indexes mNotices directly, which matches because no header views
                // are added to this ListView.
                intent.putExtra("Notice", mNotices.get(position));
                startActivity(intent);
            }
        });
        return listView;
    }

    public void setNotices(List<Notice> notices) {
        mNotices.clear();
        mNotices.addAll(notices);
        // Reset so that a reload which again fills exactly one page can ask for the next page,
        // even though that size was asked for before.
        mRequestedSize = 0;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * mRequestedSize is left alone: the grown size differs from it, so the new end can trigger
     * once more.
     */
    public void addNotices(List<Notice> notices) {
        mNotices.addAll(notices);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the list again, with distances from the current cached point.
     */
    public void update() {
        // Only redraws the rows; getView recomputes each distance from the cached latitude and
        // longitude, so those are set before this is called.
        mAdapter.notifyDataSetChanged();
    }

    private class NoticesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mNotices.size();
        }

        @Override
        public Notice getItem(int position) {
            return mNotices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one, and inflates a new row only the
            // first time.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_item_layout, parent, false);
            Notice notice = getItem(position);
            ((TextView) view.findViewById(R.id.title_text_view)).setText(notice.title);
            ((TextView) view.findViewById(R.id.date_text_view)).setText(notice.calculateDateFormat(true));
            ((TextView) view.findViewById(R.id.distance_text_view)).setText(String.format("%smi",
                    notice.getDistance(LocationUtil.mCachedLatitude, LocationUtil.mCachedLongitude)));

            int size = mNotices.size();
            // getView can bind the same row many times, so the guard makes each end ask only once.
            // A short last page is taken as the end of the list. With P per page: 2P rows, the
            // last row is bound and the guard is 0, so it loads and records 2P; scrolling back to
            // that row does nothing; addNotices brings 3P and it can fire again; 2P+5 rows never
            // fire.
            if (position == size - 1 && size % MainActivity.NOTICES_PER_PAGE == 0 && size != mRequestedSize) {
                mRequestedSize = size;
                ((MainActivity) getActivity()).loadNotices(true);
            }
            return view;
        }
    }
}
