/*
 * Defines three small mutable holder classes nested in CommBeans: a scanned device entry, a
 * vibration option and a time-format option, each carrying a select flag and its own toString.
 */
package cn.selnorex.common.view.ui.threeplus.model

class CommBeans {
    /**
     * The deviceMac parameter is non-null here but is copied into a nullable var, so callers can
     * later set it to null.
     */
    class ScannDevicesBeans(var deivceName: String?, deviceMac: String, var isSelect: Boolean) {
        var deviceMac: String? = deviceMac

        override fun toString(): String {
            // The text leaves out deviceMac and shows only the name and selection.
            return "ScannDevicesBeans(deivceName=$deivceName, isSelect=$isSelect)"
        }
    }

    class L38IVibrationBeans(var type: String?, var select: Boolean?) {
        override fun toString(): String {
            return "L38IVibrationBeans(type=$type, select=$select)"
        }
    }

    class L38ITimeFormatBeans(resid: Int, description: String, select: Boolean) {
        var resId: Int? = resid
        var description: String? = description
        var select: Boolean? = select

        override fun toString(): String {
            return "L38ITimeFormatBeans(resId=$resId, description=$description, select=$select)"
        }
    }
}
