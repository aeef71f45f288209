/*
 * RecyclerView adapter that shows one row per VideoInfo with the file name, the modified date plus
 * parent folder name, and the formatted size. Each bound row gets a VideoItemClickListener, which
 * reads the adapter's itemClickListener only when clicked, so the listener can be set or replaced
 * after binding. The list is kept by reference, so the owner must notify the adapter after
 * changing it.
 */
package com.dream.era.repair.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.repair.R
import com.dream.era.repair.utils.ScrUtils

class VideoAdapter(context: Context, dataList: ArrayList<VideoInfo>)
    : RecyclerView.Adapter<VideoAdapter.MyViewHolder>() {
    private val dataList: List<VideoInfo> = dataList
    private val inflater = LayoutInflater.from(context)
    var itemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(info: VideoInfo)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Inflated with a null parent, so the layout_ attributes on the item layout's root are not
        // applied.
        val view = inflater.inflate(R.layout.video_export_view_item_video, null)
        val vh = MyViewHolder(view)
        vh.nameText = view.findViewById(R.id.id_name_text)
        vh.dateText = view.findViewById(R.id.id_date_text)
        vh.sizeText = view.findViewById(R.id.id_size_text)
        return vh
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val list = dataList
        // Guards against a position beyond the list; with an empty list nothing is bound.
        if (list.isNullOrEmpty() || list.size <= position) {
            return
        }
        val videoInfo = list.get(position) ?: return
        //名字
        val fileName = IOUtils.getFileName(videoInfo.pathName, true)
        holder.nameText.text = fileName
        //日期
        val date = DateUtils.format(videoInfo.modifiedTime, "yyyy-MM-dd") + "    " + videoInfo.parentName
        holder.dateText.text = date

        val size = ScrUtils.formatSize(videoInfo.size)
        holder.sizeText.text = size
        // A new listener is set on each bind, replacing the one from the row's previous item.
        holder.itemView.setOnClickListener(VideoItemClickListener(this, videoInfo, position))
    }

    /**
     * The views are looked up once in onCreateViewHolder and stored here; they are lateinit, so a
     * holder must only be built through that method.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var nameText: TextView
        lateinit var dateText: TextView
        lateinit var sizeText: TextView
    }
}
