/*
 * Plain Button and TextView subclasses with the two-argument constructor used when inflating from
 * XML.
 */
package com.ralsavia.reader.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.TextView

class PPButton(context: Context, attrs: AttributeSet?) : Button(context, attrs)

class PPTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
