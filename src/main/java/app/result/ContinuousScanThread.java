package app.result;

import app.barcode.BarCodeDecoder;

import javax.microedition.lcdui.Image;

// The ContinuousScanThread class repeatedly snapshots the camera and
//  tries to decode each frame until a barcode is found or the view stops.
class ContinuousScanThread extends Thread {
	private final ScanView view;
	
	ContinuousScanThread(ScanView view) {
		this.view = view;
	}

	@Override
	public void run() {
		// Only the first snapshot of this loop passes true to getSnapshot.
		boolean isFirst = true;

		while (!ScanView.isStopping(view))
		{
			try {
				// Snapshot the camera frame.
				byte[] frame = ScanView.getScanner().getSnapshot(isFirst);
				isFirst = false;
				if ((!ScanView.isStopping(view)) &&
					(frame != null))
				{
					// Log the frame if we're in debug mode.
					if (BarCodeDecoder.isDebugMode())
						BarCodeDecoder.setFrame(frame);

					// Collect garbage prior to opening the snapshot file.
					Runtime.getRuntime().gc();
					System.gc();
		
					// Decode the frame and store it in "pendingImage".
					ScanView.setPendingImage(view, Image.createImage(frame, 0, frame.length));
					frame = null;
					if (BarCodeDecoder.isDebugMode())
						BarCodeDecoder.onImage(ScanView.getPendingImage(view));

					// Collect garbage prior to spawning additional threads.
					Runtime.getRuntime().gc();
					System.gc();
		
					// Stopping counts as success, so no decode is attempted while stopping.
					boolean success = ((ScanView.isStopping(view)) ||
						(BarCodeDecoder.onFrameCaptured(ScanView.getPendingImage(view))));
					// The image is released after every frame, whether a barcode was found or not.
					ScanView.setPendingImage(view, null);
		
					// Collect garbage prior to restarting the camera.
					Runtime.getRuntime().gc();
					System.gc();
					
					// If we got a barcode or are stopping, then stop scanning.
					if ((success) &&
						(!ScanView.skipBranches))
					{
						break;
					}
					// A frame with no barcode moves straight to the next snapshot without
					// restartScan.
					continue;
				}
			}
	        catch (Throwable ex)
	        {
				ScanView.setPendingImage(view, null);
				Runtime.getRuntime().gc();
				System.gc();
				System.out.println("ScanView.Continuous.run1: " + ex);
	        }

			// If we got something we didn't expect, then restart the camera
			//  with the lowest advanced scanning parameters.
			if (!ScanView.isStopping(view))
			{
				System.out.println("disable best resoultion6");
				BarCodeDecoder.restartScan();
			}
			// A null frame or an exception always ends this thread after at most one restartScan.
			break;
		}

		Runtime.getRuntime().gc();
		System.gc();
	}
}
