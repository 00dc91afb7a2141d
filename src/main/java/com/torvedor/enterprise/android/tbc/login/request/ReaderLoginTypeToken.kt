package com.torvedor.enterprise.android.tbc.login.request

import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.network.response.reader.ReaderLoginResponse

/**
 * Type token for Reader login.
 * */
internal class ReaderLoginTypeToken : TypeToken<ReaderLoginResponse>()
