/*
 * Holds a response with an integer code, a description and a result that groups three lists:
 * AuthPass records (imei, pass flag, time), AuthPhone records (imei, phone, auth flag, time,
 * terminal and log ids) and PushMaps entries (fence events, an SOS message, low-battery and
 * charger flags, terminal id and name, time). Every nested class is a non-static inner class, so
 * each instance is bound to an instance of its enclosing class. Nothing here validates or
 * interprets values; getters return the stored references and setters store them unchanged.
 */
package com.selravan.kids.entity;

import java.util.ArrayList;

public class GuardianShipLog {
    /**
     * Defaults to 0 until setCode is called, and desc defaults to null.
     */
    private int code;
    private String desc;
    /**
     * Being non-static, it needs an enclosing GuardianShipLog to be created, e.g. log.new
     * GuardianShipLogResult(); a plain new GuardianShipLogResult() from outside does not compile.
     */
    public class GuardianShipLogResult{
        /**
         * Fields are package-private and reached through the getters and setters; getType always
         * returns 1 here and 2 in AuthPhone, so the two record kinds can be told apart after
         * mixing.
         */
        public  class AuthPass
        {
            String imei;
            /**
             * A compile-time constant, so it is shared by every AuthPass and cannot be set per
             * record.
             */
            public static final int type = 1;
            /**
             * Reads false until setIspass(true) is called.
             */
            boolean ispass;
            String time;
            public String getImei() {
                return imei;
            }
            public void setImei(String imei) {
                this.imei = imei;
            }
            public boolean isIspass() {
                return ispass;
            }
            public void setIspass(boolean ispass) {
                this.ispass = ispass;
            }
            public String getTime() {
                return time;
            }
            public void setTime(String time) {
                this.time = time;
            }
            
            public int getType() {
                return type;
            }
            
        }
        public class AuthPhone
        {
            /**
             * Fixed at 2 for every AuthPhone, separating it from AuthPass's 1.
             */
            public static final int type = 2;
            String imei;
            String phone;
            /**
             * Reads false until setIsauth(true) is called.
             */
            boolean isauth;
            String time;
            // the watch asked about and the request's id (authphone's terminalid and logid columns)
            String terminalid;
            /**
             * terminalid and logid have getters but no setters, so code outside this package can
             * read them but never assign them.
             */
            String logid;
            public String getTerminalid() {
                return terminalid;
            }
            public String getLogid() {
                return logid;
            }
            public String getImei() {
                return imei;
            }
            public void setImei(String imei) {
                this.imei = imei;
            }
            public String getPhone() {
                return phone;
            } 
            public void setPhone(String phone) {
                this.phone = phone;
            }
            public boolean isIsauth() {
                return isauth;
            }
            public void setIsauth(boolean isauth) {
                this.isauth = isauth;
            }
            public String getTime() {
                return time;
            }
            public void setTime(String time) {
                this.time = time;
            }
            
            public int getType() {
                return type;
            }
            
           
        }
        
        /**
         * One pushed entry for a terminal; it may carry several fence events and at most one SOS
         * message.
         */
        public class PushMaps {
            
            /**
             * Null until set; the getter returns this same list, so a caller adding to it changes
             * this object.
             */
            ArrayList<PushFencing> pushfencing;
            /**
             * Null when no SOS message was set.
             */
            Sosmsg sosmsg;
            /**
             * lowbat and chager both read false until set.
             */
            boolean lowbat;
            boolean chager;
            String terminalid;
            String userterminalname;
            String time;
            public ArrayList<PushFencing> getPushfencing() {
                return pushfencing;
            }
            public void setPushfencing(ArrayList<PushFencing> pushfencing) {
                this.pushfencing = pushfencing;
            }
            public Sosmsg getSosmsg() {
                return sosmsg;
            }
            public void setSosmsg(Sosmsg sosmsg) {
                this.sosmsg = sosmsg;
            }
            public boolean isLowbat() {
                return lowbat;
            }
            public void setLowbat(boolean lowbat) {
                this.lowbat = lowbat;
            }
            public boolean isChager() {
                return chager;
            }
            public void setChager(boolean chager) {
                this.chager = chager;
            }
            public String getTerminalid() {
                return terminalid;
            }
            public void setTerminalid(String terminalid) {
                this.terminalid = terminalid;
            }
            public String getUserterminalname() {
                return userterminalname;
            }
            public void setUserterminalname(String userterminalname) {
                this.userterminalname = userterminalname;
            }
            public String getTime() {
                return time;
            }
            public void setTime(String time) {
                this.time = time;
            }
            /**
             * Needs a PushMaps instance to be created, which in turn needs a
             * GuardianShipLogResult.
             */
            public class PushFencing
            {
                String time;
                /**
                 * An int that defaults to 0; nothing in this class gives its values meaning.
                 */
                int notice;
                String pushdesc;
                String fencingname;
                String fencingid;
                public String getTime() {
                    return time;
                }
                public void setTime(String time) {
                    this.time = time;
                }
                public int getNotice() {
                    return notice;
                }
                public void setNotice(int notice) {
                    this.notice = notice;
                }
                public String getPushdesc() {
                    return pushdesc;
                }
                public void setPushdesc(String pushdesc) {
                    this.pushdesc = pushdesc;
                }
                public String getFencingname() {
                    return fencingname;
                }
                public void setFencingname(String fencingname) {
                    this.fencingname = fencingname;
                }
                public String getFencingid() {
                    return fencingid;
                }
                public void setFencingid(String fencingid) {
                    this.fencingid = fencingid;
                }
            }
            /**
             * Holds the SOS position as two ints plus a text and a time.
             */
            public class Sosmsg
            {
                int origilat;
                int origilng;
                String pushdesc;
                String time;
                /**
                 * The int field is widened to long on the way out; e.g. setOrigilat(31) makes
                 * getOrigilat() return 31L, and the setter still accepts only int values.
                 */
                public long getOrigilat() {
                    return origilat;
                }
                public void setOrigilat(int origilat) {
                    this.origilat = origilat;
                }
                public long getOrigilng() {
                    return origilng;
                }
                public void setOrigilng(int origilng) {
                    this.origilng = origilng;
                }
                public String getPushdesc() {
                    return pushdesc;
                }
                public void setPushdesc(String pushdesc) {
                    this.pushdesc = pushdesc;
                }
                public String getTime() {
                    return time;
                }
                public void setTime(String time) {
                    this.time = time;
                }
            }
        }
        
        /**
         * All three lists stay null until their setters run, and setters keep the caller's list
         * without copying it.
         */
        ArrayList<AuthPass> authpass;
        ArrayList<AuthPhone> authphone;
        ArrayList<PushMaps> pushmaps;
        
        public ArrayList<AuthPass> getAuthpass() {
            return authpass;
        }
        public void setAuthpass(ArrayList<AuthPass> authpass) {
            this.authpass = authpass;
        }
        public ArrayList<AuthPhone> getAuthphone() {
            return authphone;
        }
        public void setAuthphone(ArrayList<AuthPhone> authphone) {
            this.authphone = authphone;
        }
        public ArrayList<PushMaps> getPushmaps() {
            return pushmaps;
        }
        public void setPushmaps(ArrayList<PushMaps> pushmaps) {
            this.pushmaps = pushmaps;
        }
        
    }

    /**
     * Null until setResult is called, so getResult() may return null.
     */
    private GuardianShipLogResult result;
    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public GuardianShipLogResult getResult() {
        return result;
    }
    public void setResult(GuardianShipLogResult result) {
        this.result = result;
    }

 
}
