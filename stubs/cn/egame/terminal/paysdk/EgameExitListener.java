package cn.egame.terminal.paysdk;

/** Stand-in for the telecom (Egame) billing SDK's exit listener: the player's answer to EgamePay.exit. */
public interface EgameExitListener {

	void exit();

	void cancel();
}
