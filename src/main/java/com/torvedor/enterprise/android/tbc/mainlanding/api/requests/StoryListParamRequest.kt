/*
 * Builds a GET request for the story list, turning optional paging and filter arguments into URL
 * query parameters. Each non-null argument becomes one parameter, while ordering is always sent
 * and defaults to CREATE_AT. The story type is sent as its apiValue, not the enum name.
 */
package com.torvedor.enterprise.android.tbc.mainlanding.api.requests

import com.torvedor.enterprise.android.tbc.models.story.StoryType
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker
import com.torvedor.enterprise.android.tbc.network.UrlQueryBuilder
import com.torvedor.enterprise.android.tbc.network.modules.StoryListModule
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl

data class StoryListParamRequest(
    private val before: String? = null,
    private val after: String? = null,
    private val limit: Int? = null,
    @JsonFieldMarker private val storyType: StoryType? = null,
    private val category: String? = null,
    private val name: String? = null,
    private val ordering: StoryListOrdering = StoryListOrdering.getDefault()
) : ApiRequest() {
    /**
     * Derived once at construction, so a null storyType gives a null type and no type parameter.
     */
    private val type: String? = storyType?.apiValue

    @JsonFieldMarker
    private val requestMethod = RequestMethod.GET

    override fun getRequestMethod(): RequestMethod {
        return requestMethod
    }

    override fun getAPIModule(): ApiUrl {
        return StoryListModule(ApiEndpoint.StoryList.toString())
    }

    /**
     * Rebuilt on each access. Since mutableMapOf keeps insertion order, parameters come out in the
     * order added. For example, limit=20 with all else left at defaults gives limit=20 and
     * ordering=CREATE_AT for UrlQueryBuilder.build.
     */
    override val urlParamsForGet: String get() {
        val params = mutableMapOf<String, String>()
        if (limit != null) {
            params["limit"] = limit.toString()
        }
        if (before != null) {
            params["before"] = before
        }

        if (after != null) {
            params["after"] = after
        }

        if (type != null) {
            params["type"] = type
        }

        if (category != null) {
            params["category"] = category
        }

        if (name != null) {
            params["name"] = name
        }

        // The enum name is sent as is, for example UPDATE_AT.
        params["ordering"] = ordering.toString()

        return UrlQueryBuilder.build(params)
    }

    enum class StoryListOrdering {
        /**
         * 依照創建的時間排序
         */
        CREATE_AT,
        /**
         * 依照更新的時間排序
         */
        UPDATE_AT;

        companion object {
            /**
             * The constructor's default ordering comes from here through getDefault.
             */
            private val DEFAULT = StoryListOrdering.CREATE_AT

            fun getDefault(): StoryListOrdering {
                return DEFAULT
            }
        }
    }
}
