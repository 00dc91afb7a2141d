package com.torvedor.enterprise.android.tbc.base.adapter

import android.support.v7.widget.RecyclerView

/**
 * Common base of the app's list adapters; each subclass creates, binds and counts its own rows.
 */
abstract class BaseRecyclerAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>()
