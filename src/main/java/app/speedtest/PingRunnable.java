package app.speedtest;

import app.util.model.LabelledTarget;
import app.speedtest2.SpeedTestLog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class PingRunnable implements Runnable {
	public boolean useCdnTest = true;
	public String externalIp = "";
	public String downloadUrl = "";
	public List<String> uploadUrls = new ArrayList<>();
	public TestSummary host = new TestSummary();
	public volatile boolean cancelled = false;
	public boolean finished = false;

	public final void copyToHost(){
		host.externalIp = externalIp;
		host.useCdnTest = useCdnTest;
		host.downloadUrl = downloadUrl;
		host.uploadUrls = uploadUrls;
	}

	public abstract void fetchServers();

	@Override
	public void run() {
		boolean acquired = false;
		try {
			// Blocks until the single shared slot is free; if interrupted, the flag is restored
			// and the run continues without a permit, so it has none to free.
			SpeedTestLog.getSemaphore().acquire();
			acquired = true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Before fetching, host gets the defaults; after fetching, it gets what fetchServers
		// found.
		copyToHost();
		fetchServers();
		copyToHost();
		// The slot is freed here only on cancel or when no server was found; otherwise it stays
		// held after the event is posted.
		if (cancelled || uploadUrls.isEmpty()) {
			if (acquired) {
				SpeedTestLog.releaseSlot();
			}
		} else {
			finished = true;
			EventBus.getDefault().post(new LabelledTarget("GetSpeedTestHostsHandler finished"));
		}
	}
}
