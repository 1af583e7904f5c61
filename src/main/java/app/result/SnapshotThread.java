package app.result;

import app.barcode.BarCodeDecoder;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

// The SnapshotThread class takes a still snapshot of the current camera
//  frame (or of a resource image), stores it in the view's pending image,
//  and then runs a SnapshotCheckThread on it.
class SnapshotThread extends Thread {
	private final ScanView view;
	private final ScanView scanner;
	
	SnapshotThread(ScanView view, ScanView scanner) {
		this.view = view;
		this.scanner = scanner;
	}

	@Override
	public synchronized void run() {
		try {
			// Capture the current frame from the camera.
			byte[] frame = null;
			if (ScanView.isFromResource(view)) {
				String filename = ScanView.getResourceName(view);
				// A .gif resource is read as the .jpg of the same base name, e.g. scan.gif becomes
				// scan.jpg.
				if (filename.endsWith(".gif"))
					filename = filename.substring(0, filename.length() - ".gif".length()) + ".jpg";
				InputStream stream = getClass().getResourceAsStream(filename);
				frame = BarCodeDecoder.readToEnd(stream);
				stream.close();
			} else
				frame = ScanView.getScanner().getSnapshot(true);
			// A null frame, or a stop request, falls through to restartScan below.
			if ((!ScanView.isStopping(view)) &&
				(frame != null))
			{
				ScanView.closeCameraFor(view);

				// Log the frame if we're in debug mode.
				if (BarCodeDecoder.isDebugMode())
					BarCodeDecoder.setFrame(frame);
				
				// Collect garbage prior to opening the snapshot file.
				Runtime.getRuntime().gc();
				System.gc();

				// Decode the frame into an image and store in "pendingImage".
				ScanView.setPendingImage(view, Image.createImage(frame, 0, frame.length));
				// Dropping the byte array lets the next collection reclaim it while the decoded
				// Image is kept.
				frame = null;
				if (BarCodeDecoder.isDebugMode())
					BarCodeDecoder.onImage(ScanView.getPendingImage(view));
				
				// Collect garbage in anticipation of opening threads.
				Runtime.getRuntime().gc();
				System.gc();

				// Generate the snapshot of the pending image.
				ScanView.createSnapImageFor(view, ScanView.getPendingImage(view));

				// Start the snapshot check Thread and wait for it.
				Thread checkThread = new SnapshotCheckThread(this);
				// Stop is checked again after the slow decode; returning here skips restartScan.
				if (ScanView.isStopping(view))
					return;
				checkThread.start();
				yield();
				// This thread waits for the check, and the return skips restartScan, so any
				// restart after a failed check comes from SnapshotCheckThread.
				checkThread.join();
				return;
			}
		}
        catch (Throwable ex)
        {
			System.out.println("ScanView.Snapshot.run2: " + ex);
			// Any failure drops the pending image and leads to restartScan below.
			ScanView.setPendingImage(view, null);
        }

		// If we get here, something went wrong;
		// disable the most advanced scanning parameters.
		System.out.println("disable best resoultion4");
		BarCodeDecoder.restartScan();
	}

	/**
	 * These static accessors let SnapshotCheckThread reach the view and scanner.
	 */
	static ScanView getView(SnapshotThread object) {
		return object.view;
	}

	static ScanView getScanner(SnapshotThread object) {
		return object.scanner;
	}
}
