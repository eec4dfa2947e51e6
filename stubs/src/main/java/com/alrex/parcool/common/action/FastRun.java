// Stand-in for ParCool's FastRun action: only its name (Iron & Blood prices actions by simple class name).
package com.alrex.parcool.common.action;

public class FastRun extends Action {
}
