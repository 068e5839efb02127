package com.mivorio.dev385961.app736336;

/**
 * Something that watches a holder's views; BindingViewHolder keeps a set of them.
 */
public interface ViewObserver {
}
