/*
 * Adds an icon location to the SDK's EffectFilter: icon.png inside the filter's path.
 */
package com.weltario.weltario.video.Filter

import com.aliyun.svideo.sdk.external.struct.effect.EffectFilter

class EffectFilterWrap(path: String?) : EffectFilter(path){
    fun getIconPath() : String{
        return this.path+"/icon.png"
    }
}
