/*
 * Pairs two roles. The Presenter drives a speed test: fetching hosts, starting, stopping,
 * resetting, and attaching to or detaching from an Android Service. The View receives callbacks as
 * the test moves through its ping, download and upload phases. It gets results as preformatted
 * strings, and separate methods report ping, connect, download and upload errors, test and server
 * timeouts, and completion.
 */
package com.albevo.xspeed.speedtest;

import android.app.Service;

import com.albevo.xspeed.BasePresenter;
import com.albevo.xspeed.BaseView;

import java.util.Date;

public interface SpeedTestContract {

    interface Presenter extends BasePresenter{

        /**
         * Call back from startButton
         * */
        void startButtonCallback();

        void stop();

        void reset();

        void attach(Service service);

        void detach();

        void isNeedGetHosts(Date now);

        void clickStartButton();

        void startGetSpeedTestHostsHandler();

        void getSpeedTestHosts();
    }

    interface View extends BaseView<Presenter> {

        void initDashboardView(int testType);

        void startButtonCallback();

        void setSpeed(float speed);

        void downloadStart();

        void uploadStart();

        void startButton(boolean succeeded);

        /**
         * Download reports speed and data used. Upload also reports the external IP address, and
         * each value arrives as a string ready to display.
         */
        void downloadSuccess(String speed, String dataUsed);

        void uploadSuccess(String speed, String dataUsed, String externalIP);

        void closeTest();

        void showErrorDialog();

        void restartButton(boolean succeeded);

        void stopWhewView();

        void setProgress();

        void initTestProgress(int testType);

        void pingTestStart();

        void pingCompleted(String lastPing);

        void setTestTypeImage(int testType);

        boolean isActive();

        void pingError();

        void connectError();

        void testTimeout();

        void getServerTimeout();

        void downloadError();

        void uploadError();

        void testCompleted();
    }
}
