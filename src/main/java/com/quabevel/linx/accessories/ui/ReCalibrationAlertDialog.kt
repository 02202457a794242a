package com.quabevel.linx.accessories.ui

/**
 * Recalibration prompt of the accessories screens. A screen that shows it implements
 * RecalibrateAlertInputs to be told when the user leaves recalibration.
 */
class ReCalibrationAlertDialog {
    interface RecalibrateAlertInputs {
        /**
         * The only callback; the implementing screen decides where home is.
         */
        fun returnToHome()
    }
}
