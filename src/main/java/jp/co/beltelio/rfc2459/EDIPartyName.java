/*
 * A SEQUENCE of two DirectoryStrings with context-specific tags: [0] is optional and [1] is
 * required. The constructor creates both values, so neither field is null after construction.
 */
package jp.co.beltelio.rfc2459;

import jp.co.beltelio.X209.Sequence;

/**
 * <PRE>
 *   EDIPartyName ::= SEQUENCE {
 *          nameAssigner            [0]     DirectoryString OPTIONAL,
 *          partyName               [1]     DirectoryString }
 * </PRE>
 */
public class EDIPartyName extends Sequence {
	public DirectoryString nameAssigner;
	public DirectoryString partyName;

	public EDIPartyName() {
		Optional("nameAssigner", 128, 0x00);
		Require("partyName", 128, 0x01);

		nameAssigner = new DirectoryString();
		partyName = new DirectoryString();
	}
}
