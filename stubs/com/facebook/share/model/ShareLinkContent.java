/*
 * Stand-in for the Facebook SDK's link to share (see com.facebook.FacebookGraph for why).
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent
{
    private final Uri m_contentUrl;
    private final Uri m_imageUrl;
    private final String m_contentTitle;

    private ShareLinkContent(Builder b)
    {
        m_contentUrl = b.m_contentUrl;
        m_imageUrl = b.m_imageUrl;
        m_contentTitle = b.m_contentTitle;
    }

    public Uri getContentUrl()
    {
        return m_contentUrl;
    }

    public Uri getImageUrl()
    {
        return m_imageUrl;
    }

    public String getContentTitle()
    {
        return m_contentTitle;
    }

    public static final class Builder
    {
        private Uri m_contentUrl;
        private Uri m_imageUrl;
        private String m_contentTitle;

        public Builder setContentUrl(Uri contentUrl)
        {
            m_contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl)
        {
            m_imageUrl = imageUrl;
            return this;
        }

        public Builder setContentTitle(String contentTitle)
        {
            m_contentTitle = contentTitle;
            return this;
        }

        public ShareLinkContent build()
        {
            return new ShareLinkContent(this);
        }
    }
}
