package com.autonavi.dvr.activity;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * 该类继承自AppGlideModule，必须存在于客户端工程中。
 * 应用只能有一个 com.bumptech.glide.module.AppGlideModule 的实现。
 */
@GlideModule
public class MyAppGlideModule extends AppGlideModule {

}
