/*
 * Builds its whole UI in code. onCreate collects image file paths from the media store, newest
 * first, and shows them in a three-column GridView of square thumbnails loaded through
 * BoxingMediaLoader. One tap returns that single image in the result intent and finishes the
 * activity. Boxing.getConfig(intent) is consulted only for the placeholder image.
 */
package cn.selnorex.common.box.ui

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bilibili.boxing.Boxing
import com.bilibili.boxing.BoxingMediaLoader
import com.bilibili.boxing.model.entity.BaseMedia
import com.bilibili.boxing.model.entity.impl.ImageMedia
import java.io.File

/**
 * 图片选择：三列显示媒体库里的图片（新的在前），点一张即以 Boxing.EXTRA_SELECTED_MEDIA 返回。
 */
class BoxingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val paths = ArrayList<String>()
        try {
            // Only the DATA column is projected, so index 0 is the file path. Rows with a null
            // path are skipped. A null cursor, or a query that throws (for example without storage
            // permission), leaves the list empty and the grid blank.
            contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { c ->
                while (c.moveToNext()) c.getString(0)?.let { paths.add(it) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Each cell is a third of the screen width, e.g. 1080 px gives 360 px squares, and
        // thumbnails are requested at exactly that size.
        val size = resources.displayMetrics.widthPixels / 3
        // A missing config or an unset placeholder both give 0, which getView treats as no
        // placeholder.
        val placeHolder = Boxing.getConfig(intent)?.mediaPlaceHolderRes ?: 0
        val grid = GridView(this)
        grid.numColumns = 3
        grid.adapter = object : BaseAdapter() {
            override fun getCount(): Int = paths.size
            override fun getItem(position: Int): Any = paths[position]
            override fun getItemId(position: Int): Long = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                // A recycled ImageView is reused as is; only a newly created one gets the square
                // layout params and centre-crop scaling.
                val image = convertView as? ImageView ?: ImageView(this@BoxingActivity).apply {
                    layoutParams = AbsListView.LayoutParams(size, size)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
                // Setting the placeholder before every load replaces a recycled cell's previous
                // thumbnail while the new one loads.
                if (placeHolder != 0) image.setImageResource(placeHolder)
                image.contentDescription = File(paths[position]).name
                BoxingMediaLoader.getInstance().displayThumbnail(image, paths[position], size, size)
                return image
            }
        }
        grid.setOnItemClickListener { _, _, position, _ ->
            val result = arrayListOf<BaseMedia>(ImageMedia(position.toString(), paths[position]))
            setResult(RESULT_OK, Intent().putExtra(Boxing.EXTRA_SELECTED_MEDIA, result))
            finish()
        }
        setContentView(grid)
    }
}
