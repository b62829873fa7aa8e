package com.dravitec.supplyapply.stuff

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/** Makes Glide generate GlideApp in this package. */
@GlideModule
class SupplyApplyGlideModule : AppGlideModule()
