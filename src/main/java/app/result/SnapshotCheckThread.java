package app.result;

import app.barcode.BarCodeDecoder;
import app.barcode.Language;
import app.barcode.TimerCallbackTask;

import java.util.Timer;

// The SnapshotCheckThread class is called from SnapshotThread.  Its
//  job is to decode the barcode from the snapshot image taken from
//  the prior camera frame.
class SnapshotCheckThread extends Thread {
	private final SnapshotThread snapshot;
	
	SnapshotCheckThread(SnapshotThread snapshot) {
		this.snapshot = snapshot;
	}

	@Override
	public void run() {
		try {
			// If we are stopping or no barcode was found in the snapshot,
			//  release the image and schedule a restart of the camera.
			if ((ScanView.isStopping(SnapshotThread.getView(snapshot))) ||
				(!BarCodeDecoder.onFrameCaptured(ScanView.getPendingImage(SnapshotThread.getView(snapshot)))))
			{
				// Release the snapshot image.
				ScanView.setPendingImage(SnapshotThread.getView(snapshot), null);
				Runtime.getRuntime().gc();
				System.gc();
				// The animation timer and task are cancelled and cleared so the next scan creates
				// fresh ones.
				ScanView.setAnimating(SnapshotThread.getView(snapshot), false);
				if (ScanView.getAnimTimer(SnapshotThread.getView(snapshot)) != null)
				{
					ScanView.getAnimTimer(SnapshotThread.getView(snapshot)).cancel();
					ScanView.setAnimTimer(SnapshotThread.getView(snapshot), null);
				}
				if (ScanView.getAnimTask(SnapshotThread.getView(snapshot)) != null)
				{
					ScanView.getAnimTask(SnapshotThread.getView(snapshot)).cancel();
					ScanView.setAnimTask(SnapshotThread.getView(snapshot), null);
				}
				// While stopping, no message is shown and no restart is scheduled.
				if (!ScanView.isStopping(SnapshotThread.getView(snapshot)))
				{
					ScanView.setMessage(SnapshotThread.getView(snapshot), Language.translate("STR_ERROR_NO_BARCODE_DETECTED"));
					SnapshotThread.getView(snapshot).repaint();
					// A new Timer is made for each restart; its task runs once after
					// getMessageTimeout milliseconds, with the scanner passed to it.
					ScanView.setRestartTimer(SnapshotThread.getView(snapshot), new Timer());
					ScanView.setRestartTask(SnapshotThread.getView(snapshot),
						new TimerCallbackTask(ScanView.getRestartTimer(SnapshotThread.getView(snapshot)), SnapshotThread.getScanner(snapshot)));
					ScanView.getRestartTimer(SnapshotThread.getView(snapshot)).schedule(ScanView.getRestartTask(SnapshotThread.getView(snapshot)), ScanView.getMessageTimeout(SnapshotThread.getView(snapshot)));
				}
			}
		}
        catch (Throwable ex)
        {
			// A failure here restarts the scan at once, with no message and no delay.
			System.out.println("ScanView.Snapshot.run1: " + ex);
			ScanView.setPendingImage(SnapshotThread.getView(snapshot), null);
			Runtime.getRuntime().gc();
			System.gc();
			System.out.println("disable best resoultion3");
			BarCodeDecoder.restartScan();
        }
	}
}
