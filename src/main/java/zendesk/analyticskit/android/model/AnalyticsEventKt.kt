/*
 * Turns the public analytics model into internal DTOs by plain field-by-field copying.
 * AnalyticsEvent.toDto copies its string fields and passes userAction to UserAction.toDto, which
 * in turn passes value to Value.toDto. Value.toDto collapses the different kinds of valueType into
 * one ValueDto. Every kind gets the shared fields plus a message built by toSerializedString, and
 * each kind adds only its own extra fields. The JvmName annotation fixes the name of the Java
 * class that holds these top-level functions.
 */
@file:JvmName("AnalyticsEventKt")

package zendesk.analyticskit.android.model

import zendesk.analyticskit.android.internal.model.AnalyticsEventDto
import zendesk.analyticskit.android.internal.model.UserActionDto
import zendesk.analyticskit.android.internal.model.ValueDto

/**
 * Converts an [AnalyticsEvent] instance into its corresponding [AnalyticsEventDto] representation.
 *
 * @receiver The [AnalyticsEvent] to convert.
 * @return The [AnalyticsEventDto] equivalent.
 */
internal fun AnalyticsEvent.toDto() =
    AnalyticsEventDto(
        buid = buid,
        suid = suid,
        uuid = uuid,
        version = version,
        channel = channel,
        timestamp = timestamp,
        language = language,
        userAction = userAction.toDto()
    )


/**
 * Converts a [UserAction] instance into its corresponding [UserActionDto] representation.
 *
 * @receiver The [UserAction] to convert.
 * @return The [UserActionDto] equivalent.
 */
internal fun UserAction.toDto() =
    UserActionDto(
        category = category,
        action = action,
        label = label,
        value = value.toDto()
    )


/**
 * Converts a [Value] instance into its corresponding [ValueDto] representation.
 *
 * @receiver The [Value] to convert.
 * @return The [ValueDto] equivalent.
 */
internal fun Value.toDto():ValueDto {
    // Copying valueType into a local lets each branch smart-cast it to its subtype. A smart cast
    // may not be allowed on the property itself, for example if it is open or declared in another
    // module. Because this when is an expression with no else branch, every AnalyticsValueType
    // subtype needs a branch here or the code will not compile.
    return when (val valueType = valueType) {
        // The default type is matched by equality rather than "is". It sets only the shared
        // fields, so senderType, launchType, messageExtensionsCount, elementChanged and exitAction
        // keep ValueDto's defaults. The ConversationExtension branch takes messageExtensionsCount
        // from the value type's size.
        AnalyticsValueType.DefaultValueType -> ValueDto(
            message = valueType.toSerializedString(),
            operatingSystemVersion = operatingSystemVersion,
            channelName = channelName,
            multiConvoEnabled = multiConvoEnabled,
            canUserCreateMoreConversations = canUserCreateMoreConversations,
            canUserSeeConversationList = canUserSeeConversationList,
            device = device,
            userType = userType,
            source = source,
        )

        is AnalyticsValueType.ArticleValueType -> ValueDto(
            message = valueType.toSerializedString(),
            operatingSystemVersion = operatingSystemVersion,
            channelName = channelName,
            multiConvoEnabled = multiConvoEnabled,
            canUserCreateMoreConversations = canUserCreateMoreConversations,
            canUserSeeConversationList = canUserSeeConversationList,
            device = device,
            userType = userType,
            source = source,
            senderType = valueType.senderType,
        )

        is AnalyticsValueType.ConversationExtensionValueType -> ValueDto(
            message = valueType.toSerializedString(),
            operatingSystemVersion = operatingSystemVersion,
            channelName = channelName,
            multiConvoEnabled = multiConvoEnabled,
            canUserCreateMoreConversations = canUserCreateMoreConversations,
            canUserSeeConversationList = canUserSeeConversationList,
            device = device,
            userType = userType,
            source = source,
            launchType = valueType.launchType,
            messageExtensionsCount = valueType.size,
        )

        is AnalyticsValueType.CustomizedAPIValueType -> ValueDto(
            message = valueType.toSerializedString(),
            operatingSystemVersion = operatingSystemVersion,
            channelName = channelName,
            multiConvoEnabled = multiConvoEnabled,
            canUserCreateMoreConversations = canUserCreateMoreConversations,
            canUserSeeConversationList = canUserSeeConversationList,
            device = device,
            userType = userType,
            source = source,
            elementChanged = valueType.elementChanged,
        )

        is AnalyticsValueType.MessagingScreenValueType -> ValueDto(
            message = valueType.toSerializedString(),
            operatingSystemVersion = operatingSystemVersion,
            channelName = channelName,
            multiConvoEnabled = multiConvoEnabled,
            canUserCreateMoreConversations = canUserCreateMoreConversations,
            canUserSeeConversationList = canUserSeeConversationList,
            device = device,
            userType = userType,
            source = source,
            exitAction = valueType.exitAction,
        )
    }
}
