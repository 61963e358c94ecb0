/*
 * Each arithmetic method changes this object and returns it, so chained calls build up their
 * result in the first operand.
 */
package app.main;

// Fixed-point amount kept in hundredths, with the four basic math operations and string formatting.
public final class Money {
    private long cents;

    // Accepts an optional leading minus and a single '.' that is neither first nor last;
    // the mark argument is not used.
    public final static boolean isDecimal(final String string, final char decimalMark) {
        if (string == null)
            return false;
        final String test = string.trim();
        if (test.length() == 0)
            return false;
        final char[] chars = test.toCharArray();
        boolean putativeSeparatorFound = false;
        // For example "-12.5" passes, while "1.2.3", ".5" and "5-" fail.
        for (int i = 0; i < chars.length; i++)
            if ((chars[i] < '0' || chars[i] > '9')) {
                if (chars[i] == '.') {
                    if (putativeSeparatorFound)
                        return false;
                    else if (i == 0 || i == chars.length - 1)
                        return false;
                    else
                        putativeSeparatorFound = true;
                }
                else if (chars[i] != '-')
                    return false;
                else if (i != 0)
                    return false;
            }
        return true;
    }

    public Money(final long dollars) {
        cents = dollars * 100;
    }

    /**
     * Keeps at most two fraction digits and drops the rest: "12.345" gives 1234 cents, "12.5" pads
     * to "50" and gives 1250, and "-3.25" subtracts to -325.
     */
    public Money(final String string) {
        if (!isDecimal(string, '.'))
            throw new IllegalArgumentException("Invalid float: " + string);
        if (string.indexOf('.') > 0) {
            final String[] floatTokens = CommandEntry.split(string, '.');
            cents = Long.parseLong(floatTokens[0]) * 100;
            final long fraction = Long.parseLong(String.valueOf(floatTokens[1] + '0').substring(0, 2));
            // Checking the sign in the text, not in the parsed number, keeps "-0.5" negative,
            // because its whole part parses as 0.
            if (floatTokens[0].startsWith("-"))
                cents -= fraction;
            else
                cents += fraction;
        }
        else
            cents = Long.parseLong(string) * 100L;
    }

    // Multiplies by the given whole number.
    public final Money multiplyByLong(long times) {
        return multiply(new Money(times));
    }
    
    
    /**
     * Multiplies the two cent counts, divides by 100 and truncates: 2.50 times 3.00 is 250*300/100
     * = 750, that is 7.50.
     */
    public final Money multiply(Money that) {
        cents *= that.cents;
        cents /= 100;
        return this;
    }

    /**
     * Long division to two decimal places, truncating. For 10.00 / 3.00, rem1 = 100*10 = 1000, the
     * first digit is 3, the second is 3 and the whole part is 1000/300 = 3, giving 300+30+3 = 333,
     * that is 3.33. A zero divisor throws ArithmeticException.
     */
    public final Money divide(Money that) {
        final long rem1 = (cents % that.cents) * 10;
        final long rem2 = ((rem1 % that.cents) * 10);
        final long first2 = (rem1 / that.cents); 
        final long second2 = rem2 / that.cents;
        long rem = (first2) * ((first2 < 10) ? 10 : 1); 
        cents = (cents / that.cents) * 100;
        cents += rem;
        cents += (second2);
        return this;
    }

    public final Money subtract(Money that) {
        cents -= that.cents;
        return this;
    }

    public final Money add(Money that) {
        cents += that.cents;
        return this;
    }

    /**
     * Truncates to int, so equal amounts always hash equally.
     */
    public final int hashCode() {
        return (int)cents;
    }

    public final boolean equals(final Object money) {
        if (money == this)
            return true;
        else if (money == null || !(money instanceof Money))
            return false;
        else if (this.cents == ((Money)money).cents)
            return true;
        else
            return false;
    }

    /**
     * The sign is written separately so that amounts between -1 and 0 keep it: -5 cents prints as
     * "-0.05", and 1234 prints as "12.34".
     */
    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        if (cents < 0)
            sb.append('-');
        sb.append(Math.abs(cents / 100));
        sb.append('.');
        final long rem = Math.abs(cents % 100);
        if (rem < 10)
            sb.append('0');
        sb.append(rem);
        return sb.toString();
    }
}
