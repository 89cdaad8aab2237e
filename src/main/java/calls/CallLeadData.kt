/*
 * Carries the lead id, caller name and status that a lead update sends.
 */
package calls

class CallLeadData(val leadId: Long?, val callerName: String, val status: String)
