package camera

import android.hardware.camera2.CameraCaptureSession

/** Holds a caller's camera session callback. */
class CameraSessionHolder(val callback: CameraCaptureSession.StateCallback)
