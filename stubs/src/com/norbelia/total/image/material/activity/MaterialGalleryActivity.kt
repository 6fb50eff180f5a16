// Stand-in for the gallery picker library (not served here): lists the MediaStore's images; one
// tap picks in single mode, the button returns the checked ones (up to the count asked) otherwise.
package com.norbelia.total.image.material.activity

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.norbelia.total.image.utils.GalleryUtils
import java.io.File

class MaterialGalleryActivity : AppCompatActivity() {
    private val ids = ArrayList<Long>()
    private val paths = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val multiple = intent.getBooleanExtra(GalleryUtils.MULTIPLE, false)
        val max = intent.getIntExtra(GalleryUtils.MAX_COUNT, 1)
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA), null, null, null)?.use {
            while (it.moveToNext()) {
                ids += it.getLong(0)
                paths += it.getString(1)
            }
        }
        val list = ListView(this)
        list.adapter = ArrayAdapter(this,
            if (multiple) android.R.layout.simple_list_item_multiple_choice else android.R.layout.simple_list_item_1,
            paths.map { File(it).name })
        val done = Button(this).apply { text = intent.getStringExtra(GalleryUtils.TITLE) }
        if (multiple) {
            list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
            list.setOnItemClickListener { _, _, position, _ ->
                if (list.checkedItemCount > max) {
                    list.setItemChecked(position, false)
                    Toast.makeText(this, "≤ $max", Toast.LENGTH_SHORT).show()
                }
            }
            done.setOnClickListener {
                finishWith((0 until list.count).filter { list.isItemChecked(it) })
            }
        } else {
            done.visibility = Button.GONE
            list.setOnItemClickListener { _, _, position, _ -> finishWith(listOf(position)) }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(done)
            addView(list)
        })
    }

    private fun finishWith(positions: List<Int>) {
        setResult(RESULT_OK, Intent()
            .putExtra(GalleryUtils.RESULT_IDS, positions.map { ids[it] }.toLongArray())
            .putExtra(GalleryUtils.RESULT_PATHS, positions.map { paths[it] }.toTypedArray()))
        finish()
    }
}
