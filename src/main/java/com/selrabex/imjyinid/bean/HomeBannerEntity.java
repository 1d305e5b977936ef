package com.selrabex.imjyinid.bean;

/**
 * One home banner as the server lists it (urlBanner): its image, the image's MD5, a title and
 * the page a tap opens.
 */
public class HomeBannerEntity
{
    private String imgId;
    private String imgUrl;
    private String md5;
    private String title;
    private String refUrl;

    public String getImgId()
    {
        return imgId;
    }

    public String getImgUrl()
    {
        return imgUrl;
    }

    public String getMd5()
    {
        return md5;
    }

    public String getTitle()
    {
        return title;
    }

    public String getRefUrl()
    {
        return refUrl;
    }
}
