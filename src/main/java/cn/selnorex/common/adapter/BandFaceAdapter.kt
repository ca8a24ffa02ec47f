/*
 * Lists watch faces, each row showing the face image and a checkbox for its selected state.
 * getView reuses recycled rows and keeps their child views in a ViewHolder stored in the row tag,
 * so findViewById runs only once per row view.
 */
package cn.selnorex.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView

import cn.selnorex.common.model.BandWatchFace

import com.xlyne.IVE.R

class BandFaceAdapter(context: Context, objects: List<BandWatchFace>) : ArrayAdapter<BandWatchFace>(context, R.layout.adapter_watch_face, objects) {

    private val mInflater: LayoutInflater

    init {
        mInflater = LayoutInflater.from(context)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_watch_face, parent, false)
        }
        // A freshly inflated row has no tag yet, so its holder is built and attached below.
        var viewHolder = convertView!!.tag as ViewHolder?
        if (viewHolder == null) {
            viewHolder = ViewHolder()
            viewHolder.imgFace = convertView.findViewById<View>(R.id.img_watch_face) as ImageView?
            viewHolder.checkSelect = convertView.findViewById<View>(R.id.check_face_select) as CheckBox?
            convertView.tag = viewHolder
        }
        val face = getItem(position)
        // A null item leaves the recycled row showing its previous contents.
        if (face != null) {
            viewHolder.imgFace?.setImageResource(face.facePhoto)
            viewHolder.checkSelect?.isChecked = face.isSelect
        }
        return convertView
    }

    private inner class ViewHolder {
        internal var imgFace: ImageView? = null
        internal var checkSelect: CheckBox? = null
    }
}
