package calls

/** The lead of an incoming call. */
class CallLeadData(val leadId: Long?, val callerName: String, val status: String)
