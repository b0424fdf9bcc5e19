/*
 * Static helpers for this package: element-wise comparison and copying of string arrays,
 * identity-based search in lists, and creation of ids that combine a random UUID, the process id
 * and a counter shared by every caller in the process.
 */
package com.lanretro.maf.ce;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

class MafUtils {
	private static final AtomicLong idSequence = new AtomicLong(0);

	/**
	 * Lengths are compared first; elements are then compared from the last index down with equals,
	 * so a null element in l throws NullPointerException.
	 */
	static boolean arraysEqual(final String[] l, final String[] r) {
		int i = l.length;
		if (i != r.length) {
			return false;
		}

		while (--i >= 0) {
			if (!l[i].equals(r[i])) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Matching uses identity (==), not equals, so an equal but distinct object is not found.
	 */
	static boolean containsObject(final List<?> list, final Object object) {
		return indexOfObject(list, object) >= 0;
	}

	static String[] copyArray(final String[] src) {
		final String[] clone = new String[src.length];
		System.arraycopy(src, 0, clone, 0, src.length);
		return clone;
	}

	static String generateId() {
		final UUID uuid = UUID.randomUUID();
		final int pid = android.os.Process.myPid();
		final long seq = idSequence.incrementAndGet();
		if (seq == Long.MAX_VALUE) {
			if (new AtomicLong(Long.MAX_VALUE).incrementAndGet() != Long.MIN_VALUE) {
				throw new RuntimeException(
						"Unexpected AtomicLong.incrementAndGet() wrap-around behavior");
			}
		}
		// The id has the form "uuid/pid/seq"; the first call in a process gets seq 1 and each
		// later call gets the next value of the shared counter.
		return uuid.toString() + "/" + Integer.toString(pid) + "/"
				+ Long.toString(seq);
	}

	static int indexOfObject(final List<?> list, final Object object) {
		final int size = list.size();
		for (int i = 0; i < size; ++i) {
			if (list.get(i) == object) {
				return i;
			}
		}

		return -1;
	}

	static int lastIndexOfObject(final List<?> list, final Object object) {
		// The post-decrement in the condition makes i run from size-1 down to 0; for size 3 it
		// takes 2, 1, 0, and an empty list returns -1 at once.
		for (int i = list.size(); i-- > 0;) {
			if (list.get(i) == object) {
				return i;
			}
		}

		return -1;
	}

}
