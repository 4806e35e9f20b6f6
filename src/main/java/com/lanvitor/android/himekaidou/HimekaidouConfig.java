/*
 * Describes one upload target, holding the STS token server, bucket, endpoint, public base URL and
 * the OSS client built from them. Three preset targets are created lazily and cached under the
 * class lock, and any other target comes from Builder. The constructor derives the base URL when
 * none was given and builds the OSS client once, so each config is immutable and owns its own
 * client. newBuilder copies the resolved values back into a Builder for variations.
 */
package com.lanvitor.android.himekaidou;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import java.net.URI;
import java.net.URISyntaxException;

import okhttp3.OkHttpClient;

@SuppressWarnings("WeakerAccess")
public final class HimekaidouConfig {

  /**
   * Each preset is built at most once through double-checked locking; building creates an OSS
   * client, so it waits until first use.
   */
  private static volatile HimekaidouConfig IMG_CONFIG;
  private static volatile HimekaidouConfig IMG2_CONFIG;
  private static volatile HimekaidouConfig INTERNAL;

  public static HimekaidouConfig getImgConfig() {
    if (IMG_CONFIG == null) {
      synchronized (HimekaidouConfig.class) {
        if (null == IMG_CONFIG) {
          IMG_CONFIG = new Builder()
              .setStsServer("https://sts.cloud-storage.example/aliyun_oss/lanvitor/sts_token")
              .setBucketName("lanvitor")
              .setEndpoint("https://oss-cn-hangzhou.aliyuncs.com")
              .setBaseUrl("https://img.cloud-storage.example/")
              .build();
        }
      }
    }
    return IMG_CONFIG;
  }

  public static HimekaidouConfig getImg2Config() {
    if (IMG2_CONFIG == null) {
      synchronized (HimekaidouConfig.class) {
        if (null == IMG2_CONFIG) {
          IMG2_CONFIG = new Builder()
              .setStsServer("https://sts.cloud-storage.example/aliyun_oss/lanvitor-sts/sts_token")
              .setBucketName("lanvitor-sts")
              .setEndpoint("https://oss-cn-hangzhou.aliyuncs.com")
              .setBaseUrl("https://img2.cloud-storage.example/")
              .build();
        }
      }
    }
    return IMG2_CONFIG;
  }

  public static HimekaidouConfig getInternal() {
    if (INTERNAL == null) {
      synchronized (HimekaidouConfig.class) {
        if (null == INTERNAL) {
          // Only a region is given here, so the endpoint comes from setRegion and the base URL is
          // derived in the constructor.
          INTERNAL = new Builder()
              .setStsServer("http://sts.intranet-storage.example/aliyun_oss/lanvitor-sts/sts_token")
              .setBucketName("lanvitor-devqa")
              .setRegion("oss-cn-hangzhou")
              .build();
        }
      }
    }
    return INTERNAL;
  }

  /**
   * Address the credential provider uses to fetch temporary STS credentials for the OSS client.
   */
  private final String stsServer;
  /** 空间名 */
  private final String bucketName;
  /**
   * 节点地址 <br>
   * 支持 HTTP 和 HTTPS。<br>
   * 如设置为 http://oss-cn-hangzhou.aliyuncs.com，则默认为 HTTP 访问。
   */
  private final URI endpoint;
  /**
   * 浏览图片的基础地址，含 scheme， 如 https://img.cloud-storage.example<br>
   */
  private final String baseUrl;

  /** 底层的 OkHttpClient */
  private final OkHttpClient okHttpClient;
  /** 阿里云 OSS SDK */
  private final OSS oss;

  private HimekaidouConfig(Builder builder) {
    this.stsServer = builder.stsServer;
    this.bucketName = builder.bucketName;
    this.endpoint = builder.endpoint;
    if (TextUtils.isEmpty(builder.baseUrl)) {
      if (OSSUtils.isOssOriginHost(endpoint.getHost())) {
        baseUrl = "https://" + bucketName + "." + endpoint.getHost() + "/";
      } else {
        baseUrl = "https://" + this.endpoint.getHost() + "/";
      }
    } else {
      baseUrl = builder.baseUrl;
    }

    // The client is read back from the configuration after being set, so the stored field matches
    // what the OSS client uses and newBuilder passes that same client on.
    ClientConfiguration conf = ClientConfiguration.getDefaultConf();
    conf.setOkHttpClient(builder.okHttpClient);
    this.okHttpClient = conf.getOkHttpClient();
    // 这种构造方法复用了 okHttpClient。
    this.oss = new OSSClient(Sdk.getHostInfo().getApplication()
        , this.getEndpoint().toString()
        , new OSSAuthCredentialsProvider(this.getStsServer())
        , conf);
  }

  public String getStsServer() {
    return stsServer;
  }


  public String getBucketName() {
    return bucketName;
  }

  public URI getEndpoint() {
    return endpoint;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public OkHttpClient getOkHttpClient() {
    return okHttpClient;
  }

  /**
   * Package-private, so only classes in this package reach the SDK client.
   */
  OSS getOss() {
    return oss;
  }

  /**
   * The copy carries the resolved base URL, so changing the bucket or endpoint keeps the old base
   * URL unless setBaseUrl is also called; build creates a new OSS client.
   */
  public Builder newBuilder() {
    return new Builder(this);
  }

  public static final class Builder {

    private String stsServer;
    /** 空间名 */
    private String bucketName;
    /**
     * 节点地址 <br>
     * 支持 HTTP 和 HTTPS。<br>
     * 如设置为 http://oss-cn-hangzhou.aliyuncs.com，则默认为 HTTP 访问。
     */
    private URI endpoint;
    /** 底层的 OkHttpClient */
    private OkHttpClient okHttpClient;
    /** 浏览图片的基础地址，含 scheme， 如 https://img.cloud-storage.example */
    private String baseUrl;

    public Builder() {
    }

    Builder(HimekaidouConfig config) {
      this.stsServer = config.stsServer;
      this.bucketName = config.bucketName;
      this.endpoint = config.endpoint;
      this.okHttpClient = config.okHttpClient;
      this.baseUrl = config.baseUrl;
    }

    public Builder setStsServer(String stsServer) {
      this.stsServer = stsServer;
      return this;
    }

    /**
     * 设置 bucket name
     */
    public Builder setBucketName(String bucketName) {
      this.bucketName = bucketName;
      return this;
    }

    public Builder setRegion(String region) {
      try {
        this.endpoint = new URI("https://" + region + ".aliyuncs.com");
        return this;
      } catch (URISyntaxException e) {
        throw new RuntimeException(e);
      }
    }

    /**
     * 设置 OSS 访问节点
     * @param endpoint 节点地址 支持 HTTP 和 HTTPS。如设置为 http://oss-cn-hangzhou.aliyuncs.com，则默认为 HTTP 访问。
     */
    public Builder setEndpoint(String endpoint) {
      // Overwrites any region set earlier, since setRegion and setEndpoint share one field and the
      // last call wins.
      try {
        this.endpoint = new URI(endpoint);
        return this;
      } catch (URISyntaxException e) {
        throw new RuntimeException(e);
      }
    }

    /**
     * 底层 http client 链接，请自行构造设置接口超时、读写超时等
     */
    public Builder setOkHttpClient(OkHttpClient okHttpClient) {
      this.okHttpClient = okHttpClient;
      return this;
    }

    public Builder setBaseUrl(String baseUrl) {
      this.baseUrl = baseUrl;
      return this;
    }

    public HimekaidouConfig build() {
      return new HimekaidouConfig(this);
    }

  }

}
