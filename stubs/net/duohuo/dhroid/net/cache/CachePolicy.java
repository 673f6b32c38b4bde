// Stand-in for the net.duohuo.dhroid framework (not served by any registry): when DhNet answers from its cache of good replies
package net.duohuo.dhroid.net.cache;

public enum CachePolicy {
	/** no cache (the default) */
	POLICY_NOCACHE,
	/** when no reply comes, answer with the last good reply for the same request */
	POLICY_ON_NET_ERROR,
	/** answer with the last good reply first, then with the fresh one */
	POLICY_BEFORE_AND_AFTER_NET
}
