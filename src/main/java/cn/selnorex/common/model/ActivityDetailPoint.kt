/*
 * Pairs a Long timestamp with a Float average as one mutable point, with a readable toString.
 */
package cn.selnorex.common.model

class ActivityDetailPoint(
    var timeStamp: Long,
    var avg: Float
) {

    override fun toString(): String {
        return "ActivityDetailPoint{" +
                "timeStamp=" + timeStamp +
                ", avg=" + avg +
                '}'.toString()
    }
}
