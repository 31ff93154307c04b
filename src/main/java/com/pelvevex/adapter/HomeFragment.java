package com.pelvevex.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvevex.karaokefull.R;
import com.pelvevex.model.HomeModel;

import java.util.ArrayList;

public class HomeFragment extends Fragment {
    private final int mPosition;
    private final ArrayList<HomeModel> mData = new ArrayList<>();
    private MainAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    public HomeFragment(int position) {
        mPosition = position;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        RecyclerView rvMain = view.findViewById(R.id.rvMain);
        rvMain.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new MainAdapter(getActivity(), mData, "", 1);
        rvMain.setAdapter(mAdapter);
        return view;
    }
}
