/*
 * Holds the capture session callback that gets told when a surface is prepared.
 */
package camera

import android.hardware.camera2.CameraCaptureSession

class CameraSessionHolder(val callback: CameraCaptureSession.StateCallback)
