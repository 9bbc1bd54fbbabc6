#!/bin/sh
cd "$(dirname "$0")"
java -cp lib/job_a.jar demo.job_a.JobA "$@"
