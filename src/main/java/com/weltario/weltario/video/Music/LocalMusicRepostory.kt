/*
 * Pages through audio rows from the device MediaStore, newest first, as MusicInfo lists for the
 * GeneralDataPool paging contract. One cursor is opened at construction and kept across calls.
 * Each createDataCall therefore continues where the previous one stopped, rather than seeking to
 * the requested offset. Rows are read only when the returned Observable is subscribed. Once the
 * cursor is exhausted it is closed, and later calls emit an empty list.
 */
package com.weltario.weltario.video.Music

import android.content.ContentResolver
import android.database.Cursor
import android.provider.MediaStore
import android.util.Log

import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable

class LocalMusicRepostory(val contentResolver: ContentResolver):GeneralDataPool<MusicInfo>() {
    private val LOG_TAG = "LocalMusicRepostory"
    private val cursor:Cursor = contentResolver.query(
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.MIME_TYPE),
        MediaStore.Audio.Media.MIME_TYPE + " IN (?)",
        arrayOf("audio/mpeg"),
        MediaStore.Audio.Media.DATE_ADDED+" DESC")
    /**
     * Positions the cursor on the first row, so the first read in buildObservable has a current
     * row.
     */
    init {
        cursor.moveToFirst()
        Log.d(LOG_TAG,"inited Cursor count:"+cursor.count)

    }
    /**
     * The cursor parameter is the paging offset and shadows the field. The next offset is that
     * value plus the items returned, so offset 20 with 10 items gives 30.
     */
    override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<MusicInfo>>> {
        return buildObservable(hit).map {
            Resource.success(ReturnQuery(cursor+it.size,it,it.size,null))
        }
    }

    // Reads up to hit mp3 entries from the shared cursor, closing it once exhausted
    private fun buildObservable(hit:Int): Observable<List<MusicInfo>>{
        return Observable.create { emitter->
            val list = mutableListOf<MusicInfo>()
            if(cursor.isClosed || cursor.count ==0) {
                emitter.onNext(list)
                emitter.onComplete()
                return@create
            }

            // Rows whose display name does not end in mp3 are skipped but still advance the
            // cursor, so one call can consume more than hit rows. A hit of zero or less emits an
            // empty list.
            while (list.size <hit){

                val id=  cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID))
                val title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE))
                val display_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME))
                val duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))
                val size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE))
                val artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST))
                val path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
                val song = MusicInfo(id,title,display_name,duration,size,artist,path)
                if(song.display_name.endsWith("mp3")) {
                    list.add(song)
                }
                if(!cursor.moveToNext()){
                    cursor.close()
                    break
                }
            }

            Log.d(LOG_TAG,"pushed result size:"+list.size)
            emitter.onNext(list)
            emitter.onComplete()
            }
    }

}
