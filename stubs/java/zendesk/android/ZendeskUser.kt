/* Stand-in for the Zendesk SDK's ZendeskUser (the SDK is not served by Maven): the user a JWT logged in. */
package zendesk.android

data class ZendeskUser(val id: String, val externalId: String)
