/*
 * Wraps a media player's focus and zoom controls in on/off calls that return whether the change
 * was applied. The constructor looks up both controls once and caches a target zoom level. Each
 * method returns false when its control was not obtained, the device reports no support, or the
 * call throws, and it logs the exception in that last case.
 */
package app.barcode;

import javax.microedition.amms.control.camera.FocusControl;
import javax.microedition.amms.control.camera.ZoomControl;
import javax.microedition.media.Player;

public class CameraController
{
	private FocusControl focusControl;
	private ZoomControl zoomControl;
	private final int minZoom;
	private final int maxZoom;
	private int zoomLevel;

	public CameraController(final Player player) {
		this.focusControl = null;
		this.zoomControl = null;
		this.minZoom = 100;
		// minZoom 100 is the level disableZoom restores; a ZoomFactor of 2 gives maxZoom 200. This
		// parse is outside the try blocks, so a non-numeric setting throws from the constructor.
		this.maxZoom = 100 * Integer.valueOf(BarCodeDecoder.getSetting("General.ZoomFactor")).intValue();
		this.zoomLevel = this.minZoom;
		try {
			this.focusControl = (FocusControl)player.getControl("javax.microedition.amms.control.camera.FocusControl");
		}
		catch (Throwable t) {
			System.out.println("MyAMMS: " + t);
		}
		try {
			this.zoomControl = (ZoomControl)player.getControl("javax.microedition.amms.control.camera.ZoomControl");
			// zoomLevel becomes the smaller of the device's maximum digital zoom and maxZoom, e.g.
			// a device maximum of 400 with maxZoom 200 gives 200. If getControl returns null this
			// call throws, and zoomLevel stays at minZoom.
			this.zoomLevel = this.zoomControl.getMaxDigitalZoom();
			if (this.zoomLevel > this.maxZoom) {
				this.zoomLevel = this.maxZoom;
			}
		}
		catch (Throwable t2) {
			System.out.println("MyAMMS2: " + t2);
		}
	}

	/**
	 * A device maximum of 100 or less leaves zoomLevel at or below minZoom, so both zoom methods
	 * return false.
	 */
	private boolean isZoomSupported() {
		return this.zoomLevel > this.minZoom;
	}

	public boolean enableMacro() {
		if (this.focusControl == null) {
			return false;
		}
		boolean macro = false;
		try {
			if (this.focusControl.isMacroSupported()) {
				this.focusControl.setMacro(true);
				macro = true;
			}
		}
		catch (Throwable t) {
			System.out.println("MyAMMS.SetMacro: " + t);
		}
		return macro;
	}

	public boolean disableMacro() {
		if (this.focusControl == null) {
			return false;
		}
		boolean macro = false;
		try {
			if (this.focusControl.isMacroSupported()) {
				this.focusControl.setMacro(false);
				macro = true;
			}
		}
		catch (Throwable t) {
			System.out.println("MyAMMS.UnSetMacro: " + t);
		}
		return macro;
	}

	public boolean enableAutoFocus() {
		if (this.focusControl == null) {
			return false;
		}
		boolean b = false;
		try {
			if (this.focusControl.isAutoFocusSupported()) {
				this.focusControl.setFocus(-1000);
				b = true;
			}
		}
		catch (Throwable t) {
			System.out.println("MyAMMS.SetAutoFocus: " + t);
		}
		return b;
	}

	public boolean disableAutoFocus() {
		if (this.focusControl == null) {
			return false;
		}
		boolean b = false;
		try {
			if (this.focusControl.isAutoFocusSupported()) {
				this.focusControl.setFocus(-1005);
				b = true;
			}
		}
		catch (Throwable t) {
			System.out.println("MyAMMS.UnSetAutoFocus: " + t);
		}
		return b;
	}

	public boolean enableZoom() {
		if (this.zoomControl == null) {
			return false;
		}
		boolean b = false;
		try {
			if (this.isZoomSupported()) {
				this.zoomControl.setDigitalZoom(this.zoomLevel);
				b = true;
			}
		}
		catch (Throwable t) {
			System.out.println("MyAMMS.SetZoom: " + t);
		}
		return b;
	}

	public boolean disableZoom() {
		if (this.zoomControl == null) {
			return false;
		}
		boolean b = false;
		try {
			if (this.isZoomSupported()) {
				this.zoomControl.setDigitalZoom(this.minZoom);
				b = true;
			}
		}
		catch (Throwable t) {
			System.out.println("MyAMMS.UnSetZoom: " + t);
		}
		return b;
	}
}
