/*
 * Pairs a billing response code with a log message. isFailure is the negation of isSuccess, and
 * toString puts both values on one line for logging.
 */
package jp.co.velsavex.Purchase;

/**
 * The outcome of a billing operation: a response code (0 is success, as the billing service
 * answers) and a message for the log.
 */
public class IabResult {

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	/** True when the response is 0 (BILLING_RESPONSE_RESULT_OK). */
	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		// For example, code 1 with the message Purchase failed. prints as IabResult: Purchase
		// failed. (response: 1).
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
