/*
 * Newest-first list of PageItems guarded by a read-write lock. Inserts and removals take the write
 * lock, and lookups take the read lock. Searches run from the head, so the first match for a UI
 * code is the most recent page with it. Nested calls, such as findRecent calling findRecentIndex,
 * rely on the lock being reentrant. removeRecent takes the read lock while holding the write lock,
 * which ReentrantReadWriteLock allows.
 */
package com.cydetec.common.dig.refer.page;

import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PageList {
    /**
     * Public, so callers can read it without the lock, as printPageList does. The synchronized
     * wrapper covers only single calls.
     */
    public List<PageItem> list;
    private ReentrantReadWriteLock mReadWriteLock;
    private ReentrantReadWriteLock.ReadLock mReadLock;
    private ReentrantReadWriteLock.WriteLock mWriteLock;

    public PageList() {
        mReadWriteLock = new ReentrantReadWriteLock();
        mReadLock = mReadWriteLock.readLock();
        mWriteLock = mReadWriteLock.writeLock();
        list = Collections.synchronizedList(new LinkedList<PageItem>());
    }

    public void addFirst(PageItem pageItem) {
        if (pageItem == null) {
            return;
        }

        try {
            mWriteLock.lock();
            list.add(0, pageItem);

        } finally {
            mWriteLock.unlock();
        }
    }

    /**
     * 遍历uicode相同的，找到最近的那个
     *
     * @param uiCode
     * @return
     */
    public int findRecentIndex(String uiCode) {
        return findRecentIndex(uiCode, 0);
    }
    
    /**
     * fromIndex lets a search skip newer entries and must not be negative. Example: for [C, A, B,
     * A], findRecentIndex("A", 2) returns 3.
     */
    public int findRecentIndex(String uiCode, int fromIndex) {
        if (TextUtils.isEmpty(uiCode)) {
            return -1;
        }

        try {
            mReadLock.lock();
            for (int i = fromIndex; i < list.size(); i++) {
                PageItem pageItem = list.get(i);
                if (uiCode.equals(pageItem.uicode)) {
                    return i;
                }
            }

        } finally {
            mReadLock.unlock();
        }
        
        return -1;
    }

    public PageItem findRecent(String uiCode) {
        try {
            mReadLock.lock();

            int index = findRecentIndex(uiCode);
            return findRecent(index);

        } finally {
            mReadLock.unlock();
        }

    }

    public PageItem findRecent(String uiCode, int fromIndex) {
        try {
            mReadLock.lock();
            int index = findRecentIndex(uiCode, fromIndex);
           return findRecent(index);

        } finally {
            mReadLock.unlock();
        }
    }

    /**
     * The -1 from a failed search, like any out-of-range index, gives null.
     */
    public PageItem findRecent(int index) {
        try {
            mReadLock.lock();
            if (index >= 0 && index < list.size()) {
                return list.get(index);
            }

        } finally {
            mReadLock.unlock();
        }
        return null;
    }

    public PageItem findRefPage(String uiCode) {
        if (TextUtils.isEmpty(uiCode)) {
            return null;
        }

        try {
            mReadLock.lock();
            int index = findRecentIndex(uiCode);
            PageItem pageItem = findRecent(index);
            if (pageItem == null) {
                return null;
            }

            String refUICode = pageItem.refUICode;
            //从index+1后开始找
            return findRecent(refUICode, index + 1);
        } finally {
            mReadLock.unlock();
        }
    }
    
    public PageItem getFirst() {
        try {
            mReadLock.lock();
            if (list.size() <= 0) {
                return null;
            }
            return list.get(0);
        } finally {
            mReadLock.unlock();
        }
    }

    public PageItem getLast() {
        try {
            mReadLock.lock();
            if (list.size() <= 0) {
                return null;
            }
            return list.get(list.size() - 1);
        } finally {
            mReadLock.unlock();
        }
    }

    public boolean isEmpty() {
        try {
            mReadLock.lock();
            return list.size() == 0;

        } finally {
            mReadLock.unlock();
        }
    }

    /**
     * Drops the oldest page and does nothing on an empty list.
     */
    public void removeLast() {
        try {
            mWriteLock.lock();
            if (list.size() > 0) {
                list.remove(list.size() - 1);
            }
        } finally {
            mWriteLock.unlock();
        }
    }

    public void removeRecent(String uiCode) {
        try {
            mWriteLock.lock();

            // Searching under the write lock keeps the found index valid until the remove.
            int index = findRecentIndex(uiCode);
            if (index >= 0 && index < list.size()) {
                list.remove(index);
            }
        } finally {
            mWriteLock.unlock();
        }
    }

}
