/*
 * Shows one pager tab's items in a ListView through VideoManagerAdapter, taking the items from
 * GlobalUtils by page index. A floating button acts in two ways. On page 4 it toggles the HIDE
 * preference and reloads; on other pages it sends a FOLDER "-1" event and hides itself, and it is
 * shown only while the SAVE_PAGE preference for that page is non-empty. swapData refreshes the
 * list and the button, and it needs onCreateView to have run first because it uses mAdapter.
 */
package com.pelvevex.adapter;

import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvevex.karaokefull.R;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.util.GlobalUtils;
import com.pelvevex.util.KeyUtils;

public class PageFragment extends Fragment {
    /**
     * Tab index read from the arguments; page 4 is the one with the lock toggle.
     */
    public int mPage;
    public static final String ARG_PAGE = "ARG_PAGE";
    private VideoManagerAdapter mAdapter;
    private FloatingActionButton imgBack;

    /**
     * Refreshes the list first; the button is updated only while an activity is attached. On page
     * 4, or with no button, its visibility follows HIDE through showHidePage.
     */
    public void swapData(boolean isSelect) {
        mAdapter.mIsSelect = isSelect;
        mAdapter.swap(GlobalUtils.getInstance().getItems(mPage));
        if (getActivity() != null && getActivity().getApplicationContext() != null) {
            if (imgBack != null && mPage != 4) {
                if (Utils.getStringPreferences(getActivity().getApplicationContext(), KeyUtils.SAVE_PAGE + mPage).equals("")) {
                    imgBack.setVisibility(View.GONE);
                } else {
                    imgBack.setVisibility(View.VISIBLE);
                }
            } else {
                showHidePage();

            }
        }
    }

    /**
     * The page is stored in the arguments so that onCreate can read it again when the fragment is
     * re-created.
     */
    public static PageFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_gridview, container, false);
        ListView gridView = view.findViewById(R.id.gridView);
        imgBack = view.findViewById(R.id.imgBack);
        mAdapter = new VideoManagerAdapter(getActivity(), GlobalUtils.getInstance().getItems(mPage), mPage);
        gridView.setAdapter(mAdapter);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPage == 4) {
                    // Flips HIDE and then redraws: if HIDE was true it becomes false, and
                    // showHidePage hides the button.
                    Utils.setBooleanPreferences(getActivity().getApplicationContext(), KeyUtils.HIDE, !Utils.getBooleanPreferences(getActivity().getApplicationContext(), KeyUtils.HIDE));
                    swapData(false);
                } else {
                    // The button hides at once; swapData shows it again if the saved page
                    // preference is still non-empty.
                    InterfaceUtils.sendEvent(new String[]{KeyUtils.FOLDER, "-1"});
                    v.setVisibility(View.GONE);
                }
            }
        });
        // The back button shows only when a value is saved for this page.
        if (Utils.getStringPreferences(getActivity().getApplicationContext(), KeyUtils.SAVE_PAGE + mPage).equals("")) {
            imgBack.setVisibility(View.GONE);
        } else {
            imgBack.setVisibility(View.VISIBLE);
        }
        imgBack.setImageResource(R.drawable.ic_back);
        // On page 4 this replaces the visibility and icon set just above.
        showHidePage();
        return view;
    }

    /**
     * On page 4 the button is visible while HIDE is true and shows the lock icon; other pages only
     * get the back icon.
     */
    private void showHidePage(){
        if (mPage == 4) {
            if (Utils.getBooleanPreferences(getActivity().getApplicationContext(), KeyUtils.HIDE)) {
                imgBack.setVisibility(View.VISIBLE);
            } else {
                imgBack.setVisibility(View.GONE);
            }
            imgBack.setImageResource(R.drawable.ic_lock_screen);
        } else {
            imgBack.setImageResource(R.drawable.ic_back);
        }
    }
}
