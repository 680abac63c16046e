/*
 * Creates LegacyPhotoAesGcmCipher objects, which need no dependencies, through one shared factory
 * instance.
 */
package com.app.aiimglarger.data.network;

import dagger.internal.Factory;

/**
 * 旧版 PhotoAI AES-GCM 加解密器的构造工厂帮手
 * 【业务职责】：由 Dagger 注入框架自动生成，不可修改。用于向 IoC 容器提供 LegacyPhotoAesGcmCipher 的实体实例构造方案。
 */
public final class LegacyPhotoAesGcmCipher_Factory implements Factory<LegacyPhotoAesGcmCipher> {
  @Override
  public LegacyPhotoAesGcmCipher get() {
    return newInstance();
  }

  public static LegacyPhotoAesGcmCipher_Factory create() {
    // Always hands back the same factory; the holder class is initialized on first use, so the
    // instance is created lazily and once.
    return InstanceHolder.INSTANCE;
  }

  public static LegacyPhotoAesGcmCipher newInstance() {
    return new LegacyPhotoAesGcmCipher();
  }

  private static final class InstanceHolder {
    static final LegacyPhotoAesGcmCipher_Factory INSTANCE = new LegacyPhotoAesGcmCipher_Factory();
  }
}
