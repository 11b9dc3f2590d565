/*
 * Pairs a presenter that stores and removes ping results with a view that mirrors those changes in
 * its list and manages the swipe menu.
 */
package com.albevo.xspeed.result;

import com.albevo.xspeed.BasePresenter;
import com.albevo.xspeed.BaseView;
import com.albevo.xspeed.data.PingEntity;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface ResultContract {

    interface Presenter extends BasePresenter {

        void addResult(PingEntity result);

        void deleteAllResults();

        void deleteResult(PingEntity result);
    }

    interface View extends BaseView<Presenter> {

        /**
         * Position is the adapter index of the row whose swipe menu opened.
         */
        void menuOpen(int position);

        void menuClose();

        void addAllResults(List<PingEntity> results);

        void deleteAllResults();

        void deleteResult(PingEntity result);

        void showDeleteDialog();
    }
}
