/*
 * Final activity in this package that adds nothing to the ui.payment PaymentWindowActivity.
 */
package bravoro.sbrc.miniservices;

public final class PaymentWindowActivity
	extends		bravoro.sbrc.ui.payment.PaymentWindowActivity {
}
