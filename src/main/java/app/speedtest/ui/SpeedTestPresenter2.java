/*
 * Drives the speed-test screen by classifying the connection, pinging a fixed set of hosts for an
 * average latency, and then, once that succeeds, starting the service's tests and polling their
 * progress. Worker threads and timers never touch the screen directly for status updates; they
 * post integer codes to `handler`, whose callback updates the view on the handler's own thread.
 * The normal order is `checkNetworkAndTest`, then `pingHosts` on a background thread, then
 * `onPingResult` per reply, then `finishTest`, which sets `running`; `resume` starts the tests
 * only when `running` is true. `startTimedPing` separately runs `PingRunner`, then
 * `PingRunnerAlt`, each with a 15 s deadline, and a failed deadline posts -1. The static fields
 * are shared by every instance and are copied into the service settings in `resume`.
 */
package app.speedtest.ui;

import base.util.AppUtils;

import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import app.util.model.LabelledTarget;
import app.speedtest.result.SpeedTestResult;
import app.speedtest.core.net.SpeedTestLog;
import app.speedtest.core.net.ping.PingAsyncTask;
import app.speedtest.core.net.ping.PingListener;
import app.speedtest.core.net.ping.PingResult;
import app.speedtest.core.net.ping.PingSession;
import app.speedtest.PingRunnable;
import app.speedtest.PingRunner;
import app.speedtest.PingRunnerAlt;

import com.albevo.xspeed.speedtest.service.SpeedTestService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 测速主页面控制器
 * statePoller 每300毫秒查询一次测速状态
 */
public class SpeedTestPresenter2 implements SpeedTestPresenter, PingListener {
    /**
     * Assigned only through `setService`, which casts. `resume` and both pollers dereference it
     * without a null check, so `setService` must be called before them.
     */
    public SpeedTestService service;
    public final SpeedTestView view;

    /**
     * Both handlers bind to the looper of the thread running the constructor, so the presenter
     * must be built on a looper thread such as the main thread.
     */
    public Handler handler;
    public Handler pingHandler;
    /**
     * Holds at most one pending deadline. `startTimedPing` replaces it, and `cancelTimer` drops
     * it.
     */
    public Timer timeoutTimer;
    /**
     * This is the runner under the current deadline. Its `cancelled` and `finished` flags are read
     * and written from the timer thread and from the handler.
     */
    public PingRunnable pingTask;

    /**
     * Set true only by `finishTest` and false when host resolution fails. `resume` refuses to
     * start tests while it is false.
     */
    public boolean running;
    /**
     * Filled by `onPingResult` and cleared at the start of every `pingHosts` run, so the average
     * covers one run only.
     */
    public List<Float> pingSamples = new ArrayList<>();

    public static String lastServer;
    public static Date lastTestDate;//速度检测时间
    /**
     * `resume` hands this same list object to the service settings, so a later `clear` in
     * `startTimedPing` also empties what the settings hold.
     */
    public static final List<String> hostList = new ArrayList<>();//服务器地址列表，为空时稍后重试
    public static boolean tested;
    public static String networkSpeed;
    /**
     * A double-brace anonymous subclass. These four names are what `pingHosts` resolves and pings,
     * whatever `hostList` contains.
     */
    public static final List<String> defaultHosts = new ArrayList<String>() {{
        add("www.google.com");
        add("www.facebook.com");
        add("www.amazon.com");
        add("www.baidu.com");
    }};

    /**
     * `SimpleDateFormat` is not thread-safe. Here it is used only in message 4 on the handler
     * thread.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Holds "--" when no sample was collected or resolution failed. The display path uses this
     * value to choose message 3 over message 2.
     */
    public String avgPingText;//平均ping值
    public Date lastPingDate;//ping时间
    /**
     * Counts -1 timeouts. Retries continue while it is below 3.
     */
    public int retryCount;
    public SpeedTestResult speedResult;
    public int networkType;//0未连接或未知，1 WiFi，2为2G，3为3G，4为4G

    public SpeedTestPresenter2(SpeedTestView view) {
        this.view = view;
        this.running = false;
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (!view.isActive()) {
                    return true;
                }
                switch (msg.what) {
                    case 1:
                        view.setScaleForMode(networkType);
                        view.setConnectionIcon(networkType);
                        view.setProgressMax(networkType);
                        view.showIpInfo(networkSpeed);
                        break;
                    case 2://ping
                        view.showStatus(avgPingText + " ms");
                        break;
                    case 3://网络差
                        view.showReadyState();
                        break;
                    case 4://正常显示速度
                        // Pollers are stopped before `speedResult` is edited, so `statePoller`
                        // cannot replace it mid-update. The object is the last one `statePoller`
                        // fetched from the service.
                        cancelCallbacks();

                        speedResult.download = AppUtils.adjustSpeed(speedResult.download, networkType);
                        speedResult.upload = AppUtils.adjustSpeed(speedResult.upload, networkType);
                        speedResult.networkType = networkType;
                        speedResult.ping = avgPingText;
                        speedResult.testDate = dateFormat.format(new Date());

                        // Publishes the adjusted result on the default `EventBus` with the label
                        // "Insert data" for whichever subscriber stores it.
                        EventBus.getDefault().post(new LabelledTarget("Insert data", speedResult));
                        break;
                    case 5:
                        cancelCallbacks();
                        break;
                    case 6://ping
                        view.playAnimation();// 开始加载
                        // Used as a 3 s retry loop by `pingHosts` while `hostList` is empty. The
                        // ping runs off this thread because it waits on a lock and on DNS.
                        new Thread(() -> pingHosts()).start(); //获取ping
                        break;
                    case -1:
                        SpeedTestLog.releaseLock();

                        cancelCallbacks();
                        // The flag tells the view whether another attempt follows. For example,
                        // timeouts one to three see counts 0, 1 and 2 and pass true. The fourth
                        // sees 3, passes false, and no new ping starts.
                        view.onNetworkUnavailable(retryCount < 3);

                        if (pingTask != null) {
                            pingTask.cancelled = true;
                            pingTask = null;
                        }

                        // Start another timed ping while retries are left, as the view was told;
                        // the counter goes up after each timeout and is never reset in this class.
                        if (retryCount < 3) {
                            startTimedPing();
                        }
                        //增加重试次数
                        retryCount++;
                        return false;
                }
                return false;
            }
        });

        pingHandler = new Handler();
    }

    public void setService(Service service) {
        this.service = (SpeedTestService) service;
    }

    public void checkNetworkAndTest() {
        ConnectivityManager connManager = (ConnectivityManager) AppUtils.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Stays 0 when there is no active connection, for types other than Wi-Fi and mobile, and
        // for any telephony subtype not listed below.
        int networkType = 0;
        if (connManager != null) {
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                int type = networkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    networkType = 1;//网络类型为WIFI
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telManager = (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (telManager != null) {
                        switch (telManager.getNetworkType()) {
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                                networkType = 2;//低速移动网络
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                networkType = 3;//3G移动网络
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                networkType = 4;//4G移动网络
                                break;
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                networkType = 0;
                                break;
                        }
                    }
                }
            }
        }
        this.networkType = networkType;

        // The stored type is kept even when no transport is connected. In that case only the
        // dialog is shown and no ping starts.
        if (!AppUtils.isWifiConnected() && !AppUtils.isMobileConnected() && !AppUtils.isEthernetConnected()) {
            view.showDialog();
        } else {
            //每5分钟只测一次
            if (avgPingText != null && lastPingDate != null) {
                // Whole minutes, truncated. With 4 min 59 s elapsed this gives 4, and the cached
                // ping is shown again. At 5 min 0 s it gives 5, and a fresh ping runs.
                if ((int) ((new Date().getTime() - lastPingDate.getTime()) / TimeUnit.MINUTES.toMillis(1)) < 5) {
                    view.setScaleForMode(networkType);//设置线高度
                    view.setConnectionIcon(networkType);//设置网络连接类型图标
                    view.setProgressMax(networkType); //设置进度数值
                    view.showIpInfo(networkSpeed);

                    // A cached "--" shows the poor-network state (3). Any number shows the average
                    // (2).
                    handler.sendEmptyMessage("--".equals(avgPingText) ? 3 : 2);
                    view.setIdleTheme();
                    view.setStartLoading(true);
                    view.setStopLoading(true);

                    return;
                }
            }
            view.playAnimation();// 开始加载
            new Thread(this::pingHosts).start(); //获取ping
        }
    }

    /**
     * The runner is only flagged as cancelled, not interrupted, so it stops only when it checks
     * the flag. The service is stopped only if one was set.
     */
    public void stopTest() {
        cancelCallbacks();
        cancelTimer();
        if (pingTask != null) {
            pingTask.cancelled = true;
            pingTask = null;
        }
        if (service != null) {
            service.stopTests();
        }
    }

    /**
     * Runs on a worker thread. Every return path releases the `SpeedTestLog` lock taken here. If
     * interrupted while waiting, it restores the interrupt flag and carries on.
     */
    public void pingHosts() {
        try {
            SpeedTestLog.getLock().acquire();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // While no server address is known, it schedules message 6 and tries again 3 s later.
        if (!hostList.isEmpty()) {
            List<String> hosts = defaultHosts;

            /** 解析各测试主机的地址 */
            PingSession session = new PingSession();
            session.hosts = hosts;
            session.options.setTimeout(8000);
            try {
                // A fresh session always has null addresses, so all hosts are resolved here. The
                // first unknown host aborts the whole run.
                if (session.addresses == null && session.hosts != null) {
                    session.addresses = new ArrayList<>();
                    for (String host : session.hosts) {
                        session.addresses.add(InetAddress.getByName(host));
                    }
                }
            } catch (UnknownHostException ex) {
                // Leaves `running` false, so a later `resume` shows the connection error instead
                // of starting tests.
                running = false;
                avgPingText = "--";
                handler.sendEmptyMessage(3);
                handler.sendEmptyMessage(1);
                SpeedTestLog.releaseLock();
                return;
            }

            /** 遍历ping host，ping值由 onPingResult(PingResult r) 添加到 pingSamples */
            if (session.addresses != null) {
                // A new session has no tasks, so the first branch runs. The cancel-and-clear
                // branch only matters for a session whose tasks were already set.
                if (session.tasks == null) {
                    session.tasks = new ArrayList<>();
                } else {
                    if (!session.getIsFinished()) {
                        List<PingAsyncTask> runningTasks = session.tasks;
                        if (runningTasks != null) {
                            for (PingAsyncTask runningTask : runningTasks) {
                                runningTask.cancel(true);
                            }
                        }
                    }
                    session.tasks.clear();
                }

                int count = session.addresses.size();
                // With the default list, four addresses mean four pending replies.
                session.pendingCount = count;
                pingSamples.clear();

                if (session.getIsFinished()) {
                    finishTest();
                }

                for (InetAddress address : session.addresses) {
                    // Each task reports through `onPingResult`, since this presenter is the
                    // listener, and shares the session's state.
                    PingAsyncTask task = new PingAsyncTask(this, address, session);
                    task.execute();
                    session.tasks.add(task);
                }

                // Refreshes the network-type views now. The average and `running` are set later by
                // `finishTest`.
                handler.sendEmptyMessage(1);
                SpeedTestLog.releaseLock();
            } else {
                running = false;
                avgPingText = "--";
                handler.sendEmptyMessage(3);
                handler.sendEmptyMessage(1);
                SpeedTestLog.releaseLock();
            }
        } else {
            handler.sendEmptyMessageDelayed(6, 3000L); //地址为空循环重试
            SpeedTestLog.releaseLock();
        }
    }

    /**
     * Averages the positive samples. For example, 20.0, 30.0 and 45.5 sum to 95.5, and 95.5 / 3
     * gives "31.83". Uses the default locale, so the decimal separator can be a comma. Sets
     * `running` even when no sample arrived, in which case the text is "--".
     */
    public void finishTest() {
        running = true;
        if (pingSamples.size() > 0) {
            float avgPing = 0;
            for (Float f : pingSamples) {
                avgPing += f;
            }
            avgPingText = String.format(Locale.getDefault(), "%.2f", (avgPing / pingSamples.size()));
        } else {
            avgPingText = "--";
        }
        handler.sendEmptyMessage(2);
        // This timestamp starts the 5-minute reuse window in `checkNetworkAndTest`.
        lastPingDate = new Date();
        // 开始加载
        view.setStartLoading(running);
        view.setStopLoading(running);
    }

    /**
     * Both pollers re-post themselves forever, so removing their pending callbacks is the only way
     * they stop.
     */
    public void cancelCallbacks() {
        handler.removeCallbacks(statePoller);
        pingHandler.removeCallbacks(pingPoller);
    }

    /**
     * Needs `running` and a set service. It copies the shared static state into the service
     * settings before `startTests`, so the tests see the current server choice.
     */
    public void resume() {
        if (running) {//ping完成后才开始测速
            view.showTestRunning();

            service.getSettings().tested = tested;
            service.getSettings().networkType = networkType;
            service.getSettings().lastServer = lastServer;
            service.getSettings().hostList = hostList;//服务器地址

            service.startTests();

            //开启速度轮询测试
            handler.post(statePoller);// 0.3秒一次查看速度
            pingHandler.post(pingPoller);// 30毫秒一次刷新速度动画
        } else {
            view.showConnectError();
        }
    }

    /**
     * Resets the server selection and runs PingRunner with a 15 s limit. If it is still running
     * then, it is cancelled and PingRunnerAlt gets another 15 s; message -1 follows unless the
     * runner has finished by then.
     */
    public void startTimedPing() {
        // With the list empty, `pingHosts` keeps rescheduling itself every 3 s until the list is
        // filled again.
        hostList.clear();
        lastServer = null;
        pingTask = new PingRunner();
        new Thread(pingTask).start();

        // Dropping any earlier deadline keeps an old timer from posting -1 against the new runner.
        cancelTimer();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The runner finished within 15 s, so nothing more is scheduled.
                if (pingTask != null && pingTask.finished) {
                    return;
                }
                // A null runner means `stopTest` or the -1 handler already cleared it, so it is
                // reported as a timeout at once.
                if (pingTask == null) {
                    handler.sendEmptyMessage(-1);
                } else {
                    pingTask.cancelled = true;
                    pingTask = new PingRunnerAlt();
                    new Thread(pingTask).start();
                    // Cancelled from its own task, the replaced Timer's thread ends once this run
                    // returns.
                    timeoutTimer.cancel();
                    timeoutTimer = new Timer();
                    timeoutTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The second 15 s deadline allows no further fallback. An unfinished
                            // or cleared runner ends in -1.
                            if (pingTask == null || !pingTask.finished) {
                                handler.sendEmptyMessage(-1);
                            }
                        }
                    }, 15000);
                }
            }
        }, 15000);
    }

    @Override
    public void start() {
        // The dialog is only a warning; the timed ping starts whether or not a transport is
        // connected.
        if (!AppUtils.isWifiConnected() && !AppUtils.isMobileConnected() && !AppUtils.isEthernetConnected()) {
            view.showDialog();
        }
        startTimedPing();
    }

    /**
     * `Timer.cancel` discards tasks not yet run and lets the timer thread end.
     */
    public final void cancelTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Whole hours, truncated. At 11 h 59 min nothing happens; at 12 h a timed ping restarts. A
     * null `lastTestDate` never triggers it.
     */
    public void retestIfStale(Date date) {
        if (lastTestDate != null && (int) ((date.getTime() - lastTestDate.getTime()) / TimeUnit.HOURS.toMillis(1)) >= 12) {
            startTimedPing();
        }
    }

    public void onPingResult(PingResult r) {
        // Zero or negative times are left out, so failed pings do not pull the average down.
        if (r.pingTime > 0.0F) {
            pingSamples.add(r.pingTime);
        }
    }

    /**
     * Re-posts itself every 300 ms on `handler`. An inactive view or a null state ends the loop
     * without re-posting, until `resume` posts it again.
     */
    public Runnable statePoller = new Runnable() {
        @Override
        public void run() {
            if (!view.isActive()) {
                return;
            }

            speedResult = service.getSpeedResult();//获取测速结果
            TestState state = service.getTestState();//获取测速状态
            if (state == null) {
                return;
            }
            // 按状态序号分别更新界面
            switch (state.ordinal()) {
                case 0:
                    view.setIdleTheme();
                    break;
                case 1:
                    view.resetTestState();
                    break;
                case 2:
                    view.showTestError();
                    break;
                case 3:         // 下载速度
                    view.showDownloadProgress(speedResult.download, speedResult.downloadDataUsed);
                    break;
                case 4:
                    // `parseFloat` throws `NumberFormatException` if the service reports
                    // non-numeric text.
                    view.setSpeed(Float.parseFloat(speedResult.download));
                    break;
                case 5:
                    view.showUploadError();
                    break;
                case 6:        //上传速度
                    view.showUploadProgress(speedResult.upload, speedResult.uploadDataUsed);
                    break;
                case 7:
                    view.setSpeed(Float.parseFloat(speedResult.upload));
                    break;
                case 8:
                    view.onTestFinished();
                    // State 8 leads to message 4, which cancels the pollers and saves the result.
                    // State 9 leads to message 5, which only cancels.
                    handler.sendEmptyMessage(4);
                    break;
                case 9:
                    view.showErrorState();
                    handler.sendEmptyMessage(5);
                    break;
            }
            // This re-post still happens after message 4 or 5 is sent. Because that message is
            // handled afterwards, its `removeCallbacks` removes this pending run.
            handler.postDelayed(this, 300);
        }
    };

    /**
     * Re-posts every 30 ms on `pingHandler`. It animates the gauge only in states 4 and 7 and
     * stops re-posting if the state is null.
     */
    public Runnable pingPoller = new Runnable() {
        @Override
        public void run() {
            TestState state = service.getTestState();//获取当前状态
            if (state == null) {
                return;
            }
            switch (state.ordinal()) {

                case 4://下载
                case 7://上传
                    view.updateSpeedAnimation();
                    break;
            }
            pingHandler.postDelayed(this, 30);//30毫秒后再次刷新
        }
    };
}
