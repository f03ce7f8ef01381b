/*
 * Shows a layout with a submit button, and a tap swaps the fragment supplied by the hosting
 * DetailsActivity into that activity's R.id.content container. setView casts the host to
 * DetailsActivity and caches that fragment, and init wires the button to it, so both steps need
 * the activity attached.
 */
package com.solvenex.worker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.activity.DetailsActivity;
import com.solvenex.worker.base.BaseFragment;

public class Fragment_details_list extends BaseFragment {
    private View view;
    private TextView btn_details_order_submit;

    private Context context;
    private DetailsActivity detailsActivity;

    private FragmentTransaction transaction;
    private Fragment_details_youji fragment_details_youji;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The method returns the view field, which only setView assigns, so it is null unless
        // setView has run by the time super.onCreateView returns.
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    protected View setView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_youji_list, container, false);
        // The cast throws ClassCastException if the host activity is not a DetailsActivity.
        detailsActivity = (DetailsActivity)getActivity();
        // A transaction is begun when the view is built; the click handler below begins a fresh
        // one for each tap, since a transaction can be committed only once.
        transaction = detailsActivity.getSupportFragmentManager().beginTransaction();
        // The fragment is fetched once here, so every tap puts this same instance into the
        // container.
        fragment_details_youji = detailsActivity.getFragmentYouji();
        return view;
    }

    @Override
    protected void setDate() {
        context = getActivity();
    }

    @Override
    protected void init(View rootView) {
        btn_details_order_submit = (TextView)rootView.findViewById(R.id.btn_details_order_submit);
        btn_details_order_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transaction = detailsActivity.getSupportFragmentManager().beginTransaction();
                // replace removes every fragment in R.id.content and adds the cached one. No back
                // stack entry is added, so Back does not return to this list.
                transaction.replace(R.id.content,fragment_details_youji);
                transaction.commit();
            }
        });
    }

    @Override
    protected void setOperation() {

    }
}
