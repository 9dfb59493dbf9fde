/*
 * Stand-in for the Facebook SDK's app request to send (see com.facebook.FacebookGraph for why):
 * the message and data, and either the recipients or a filter for the friends to choose from.
 */
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent
{
    public enum Filters
    {
        APP_USERS,
        APP_NON_USERS,
        EVERYBODY
    }

    private final String m_message;
    private final String m_data;
    private final List<String> m_recipients;
    private final Filters m_filters;

    private GameRequestContent(Builder b)
    {
        m_message = b.m_message;
        m_data = b.m_data;
        m_recipients = b.m_recipients;
        m_filters = b.m_filters;
    }

    public String getMessage()
    {
        return m_message;
    }

    public String getData()
    {
        return m_data;
    }

    public List<String> getRecipients()
    {
        return m_recipients;
    }

    public Filters getFilters()
    {
        return m_filters;
    }

    public static final class Builder
    {
        private String m_message;
        private String m_data;
        private List<String> m_recipients;
        private Filters m_filters;

        public Builder setMessage(String message)
        {
            m_message = message;
            return this;
        }

        public Builder setData(String data)
        {
            m_data = data;
            return this;
        }

        public Builder setRecipients(List<String> recipients)
        {
            m_recipients = recipients;
            return this;
        }

        public Builder setFilters(Filters filters)
        {
            m_filters = filters;
            return this;
        }

        public GameRequestContent build()
        {
            return new GameRequestContent(this);
        }
    }
}
