/*
 * Stand-in for the Facebook SDK's share result (see com.facebook.FacebookGraph for why): the id of
 * the post, from the share screen's answer ("post_id" extra; none when it gives none).
 */
package com.facebook.share;

public interface Sharer
{
    /**
     * Lacks the SDK's getPostId.
     */
    final class Result
    {
        private final String m_postId;

        public Result(String postId)
        {
            m_postId = postId;
        }

        @Override
        public String toString()
        {
            return "{Sharer.Result postId:" + m_postId + "}";
        }
    }
}
