package com.ralsavia.reader.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class PPTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
