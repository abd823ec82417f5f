package com.ralsavia.reader.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

class PPButton(context: Context, attrs: AttributeSet?) : Button(context, attrs)
